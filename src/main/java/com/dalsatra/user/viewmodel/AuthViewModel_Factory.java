/*
 * Builds AuthViewModel objects: the factory stores providers for AuthRepository, AppPreferences
 * and Context, and get reads one value from each and passes them to newInstance, which calls the
 * constructor.
 */
package com.dalsatra.user.viewmodel;

import android.content.Context;

import com.dalsatra.user.data.preferences.AppPreferences;
import com.dalsatra.user.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<AppPreferences> prefsProvider;

  /**
   * The Context arrives through a provider like the other two; which Context it yields is set by
   * its binding.
   */
  private final Provider<Context> contextProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepoProvider,
      Provider<AppPreferences> prefsProvider, Provider<Context> contextProvider) {
    this.authRepoProvider = authRepoProvider;
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are read in constructor order, repository, preferences, context; each call makes a
    // new view model.
    return newInstance(authRepoProvider.get(), prefsProvider.get(), contextProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepoProvider,
      Provider<AppPreferences> prefsProvider, Provider<Context> contextProvider) {
    return new AuthViewModel_Factory(authRepoProvider, prefsProvider, contextProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepo, AppPreferences prefs,
      Context context) {
    return new AuthViewModel(authRepo, prefs, context);
  }
}
