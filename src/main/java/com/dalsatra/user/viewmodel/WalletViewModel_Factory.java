/*
 * Produces WalletViewModel objects for Dagger from providers of the wallet, auth, support and user
 * repositories. The constructor and create only keep the providers. get() resolves all four on
 * each call and forwards them to newInstance, which calls the WalletViewModel constructor. This is
 * the only path shown from the providers to a view model instance.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.SupportRepository;
import com.dalsatra.user.data.repository.UserRepository;
import com.dalsatra.user.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<WalletRepository> walletRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<SupportRepository> supportRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  public WalletViewModel_Factory(Provider<WalletRepository> walletRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<SupportRepository> supportRepoProvider,
      Provider<UserRepository> userRepoProvider) {
    this.walletRepoProvider = walletRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.supportRepoProvider = supportRepoProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public WalletViewModel get() {
    // The argument order (wallet, auth, support, user) must match newInstance and the
    // WalletViewModel constructor. Each get() reads every provider again, so shared repository
    // instances come only from provider scoping.
    return newInstance(walletRepoProvider.get(), authRepoProvider.get(), supportRepoProvider.get(), userRepoProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<WalletRepository> walletRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<SupportRepository> supportRepoProvider,
      Provider<UserRepository> userRepoProvider) {
    return new WalletViewModel_Factory(walletRepoProvider, authRepoProvider, supportRepoProvider, userRepoProvider);
  }

  /**
   * A static constructor wrapper, callable directly when the four repositories are already built.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepo, AuthRepository authRepo,
      SupportRepository supportRepo, UserRepository userRepo) {
    return new WalletViewModel(walletRepo, authRepo, supportRepo, userRepo);
  }
}
