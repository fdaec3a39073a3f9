/*
 * Wraps ChallengeViewModel_HiltModules.KeyModule.provide as a Factory<Boolean>; get boxes its
 * result, and create returns the single stateless instance from InstanceHolder.
 */
package com.dalsatra.user.viewmodel;

import dagger.internal.Factory;

public final class ChallengeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChallengeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChallengeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized only on first create, so the instance is built lazily and once.
   */
  private static final class InstanceHolder {
    private static final ChallengeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChallengeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
