/*
 * Creates TaskViewModel objects for Dagger from four repository providers: task, user, auth and
 * wallet. The constructor only stores the providers. get() resolves each provider at call time and
 * hands the results to newInstance, which calls the TaskViewModel constructor. create is the
 * static way to build the factory from existing providers.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.TaskRepository;
import com.dalsatra.user.data.repository.UserRepository;
import com.dalsatra.user.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskViewModel_Factory implements Factory<TaskViewModel> {
  private final Provider<TaskRepository> taskRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<WalletRepository> walletRepoProvider;

  public TaskViewModel_Factory(Provider<TaskRepository> taskRepoProvider,
      Provider<UserRepository> userRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<WalletRepository> walletRepoProvider) {
    this.taskRepoProvider = taskRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.walletRepoProvider = walletRepoProvider;
  }

  @Override
  public TaskViewModel get() {
    // All four providers are resolved again on every call, in the constructor's order (task, user,
    // auth, wallet). Any sharing of repositories between the view models that come back depends on
    // the providers' own scoping.
    return newInstance(taskRepoProvider.get(), userRepoProvider.get(), authRepoProvider.get(), walletRepoProvider.get());
  }

  public static TaskViewModel_Factory create(Provider<TaskRepository> taskRepoProvider,
      Provider<UserRepository> userRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<WalletRepository> walletRepoProvider) {
    return new TaskViewModel_Factory(taskRepoProvider, userRepoProvider, authRepoProvider, walletRepoProvider);
  }

  public static TaskViewModel newInstance(TaskRepository taskRepo, UserRepository userRepo,
      AuthRepository authRepo, WalletRepository walletRepo) {
    // The direct construction path, used by get() and also callable without any Provider.
    return new TaskViewModel(taskRepo, userRepo, authRepo, walletRepo);
  }
}
