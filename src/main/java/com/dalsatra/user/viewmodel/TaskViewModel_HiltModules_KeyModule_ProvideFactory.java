/*
 * Wraps TaskViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>. Both get() and the
 * static provide() return its constant true.
 */
package com.dalsatra.user.viewmodel;

import dagger.internal.Factory;

public final class TaskViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TaskViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TaskViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the one shared instance until create() first touches it. The
   * JVM's class initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static final TaskViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TaskViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
