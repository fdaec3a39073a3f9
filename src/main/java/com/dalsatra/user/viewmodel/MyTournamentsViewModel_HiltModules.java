/*
 * Puts MyTournamentsViewModel into two class-keyed maps: KeyModule adds a true flag for its class,
 * and BindsModule adds the view model, as a ViewModel, under the same class key.
 */
package com.dalsatra.user.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyTournamentsViewModel_HiltModules {
  /**
   * Container only; the private constructor stops instantiation.
   */
  private MyTournamentsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyTournamentsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyTournamentsViewModel.class)
    public abstract ViewModel binds(MyTournamentsViewModel viewModel);
  }
}
