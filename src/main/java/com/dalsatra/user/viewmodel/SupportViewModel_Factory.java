/*
 * Builds SupportViewModel objects for Dagger from three repository providers: support, auth and
 * user. The constructor only stores the providers, and each get() call resolves all three at that
 * moment and passes them on to newInstance. The static create method wraps providers without
 * reading them, so no repository is fetched until get() runs.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.SupportRepository;
import com.dalsatra.user.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportViewModel_Factory implements Factory<SupportViewModel> {
  private final Provider<SupportRepository> supportRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  public SupportViewModel_Factory(Provider<SupportRepository> supportRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserRepository> userRepoProvider) {
    this.supportRepoProvider = supportRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public SupportViewModel get() {
    // Providers are read in the order of SupportViewModel's constructor parameters. Whether two
    // calls share a repository depends on how each provider is scoped, not on this class.
    return newInstance(supportRepoProvider.get(), authRepoProvider.get(), userRepoProvider.get());
  }

  public static SupportViewModel_Factory create(
      Provider<SupportRepository> supportRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<UserRepository> userRepoProvider) {
    return new SupportViewModel_Factory(supportRepoProvider, authRepoProvider, userRepoProvider);
  }

  /**
   * Calls the SupportViewModel constructor directly, so callers that already hold the repositories
   * can skip the providers.
   */
  public static SupportViewModel newInstance(SupportRepository supportRepo,
      AuthRepository authRepo, UserRepository userRepo) {
    return new SupportViewModel(supportRepo, authRepo, userRepo);
  }
}
