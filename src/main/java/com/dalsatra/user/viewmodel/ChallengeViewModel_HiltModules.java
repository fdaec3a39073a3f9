/*
 * Adds ChallengeViewModel to class-keyed ViewModel maps: KeyModule contributes a true marker keyed
 * by the ChallengeViewModel class, and BindsModule contributes the view model, as a ViewModel,
 * under the same key.
 */
package com.dalsatra.user.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChallengeViewModel_HiltModules {
  private ChallengeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChallengeViewModel.class)
    public static boolean provide() {
      // A constant flag; only the key matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChallengeViewModel.class)
    public abstract ViewModel binds(ChallengeViewModel viewModel);
  }
}
