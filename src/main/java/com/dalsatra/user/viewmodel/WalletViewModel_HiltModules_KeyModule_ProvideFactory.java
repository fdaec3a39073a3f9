package com.dalsatra.user.viewmodel;

import dagger.internal.Factory;

/**
 * Serves WalletViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>. Every get() and
 * provide() call yields true.
 */
public final class WalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Creates the shared factory instance lazily on the first create() call. JVM class
   * initialization ensures this happens once.
   */
  private static final class InstanceHolder {
    private static final WalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
