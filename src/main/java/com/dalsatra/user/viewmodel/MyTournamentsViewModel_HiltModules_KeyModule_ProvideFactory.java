/*
 * Adapts MyTournamentsViewModel_HiltModules.KeyModule.provide to Factory<Boolean>: get boxes its
 * true result, and create returns one shared instance.
 */
package com.dalsatra.user.viewmodel;

import dagger.internal.Factory;

public final class MyTournamentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyTournamentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyTournamentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class initializes on first create, building that single instance once.
   */
  private static final class InstanceHolder {
    private static final MyTournamentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyTournamentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
