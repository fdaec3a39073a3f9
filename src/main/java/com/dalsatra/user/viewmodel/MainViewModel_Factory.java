/*
 * Builds MainViewModel objects: the factory stores providers for AuthRepository, UserRepository
 * and Context, and get takes one value from each and passes them to newInstance, which runs the
 * constructor.
 */
package com.dalsatra.user.viewmodel;

import android.content.Context;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  /**
   * Context comes through a provider too, so it is resolved only when get runs.
   */
  private final Provider<Context> contextProvider;

  public MainViewModel_Factory(Provider<AuthRepository> authRepoProvider,
      Provider<UserRepository> userRepoProvider, Provider<Context> contextProvider) {
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainViewModel get() {
    // Fetched in constructor order, auth, user, context; a new view model results each time.
    return newInstance(authRepoProvider.get(), userRepoProvider.get(), contextProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AuthRepository> authRepoProvider,
      Provider<UserRepository> userRepoProvider, Provider<Context> contextProvider) {
    return new MainViewModel_Factory(authRepoProvider, userRepoProvider, contextProvider);
  }

  /**
   * Static builder for callers holding all three values; it touches no provider.
   */
  public static MainViewModel newInstance(AuthRepository authRepo, UserRepository userRepo,
      Context context) {
    return new MainViewModel(authRepo, userRepo, context);
  }
}
