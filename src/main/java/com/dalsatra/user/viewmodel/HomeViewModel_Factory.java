/*
 * Builds HomeViewModel objects from tournament, wallet, user and auth repositories. The factory
 * keeps one provider per repository; get reads each once and hands the four values to newInstance,
 * which calls the HomeViewModel constructor.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.TournamentRepository;
import com.dalsatra.user.data.repository.UserRepository;
import com.dalsatra.user.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * One provider per constructor argument, kept final and set only in the constructor.
   */
  private final Provider<TournamentRepository> tournamentRepoProvider;

  private final Provider<WalletRepository> walletRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  public HomeViewModel_Factory(Provider<TournamentRepository> tournamentRepoProvider,
      Provider<WalletRepository> walletRepoProvider, Provider<UserRepository> userRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    this.tournamentRepoProvider = tournamentRepoProvider;
    this.walletRepoProvider = walletRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public HomeViewModel get() {
    // Order differs from the challenge factory: here it is tournament, wallet, user, auth,
    // matching this constructor. Each call builds a new view model.
    return newInstance(tournamentRepoProvider.get(), walletRepoProvider.get(), userRepoProvider.get(), authRepoProvider.get());
  }

  /**
   * Only stores the providers; no repository is requested until get runs.
   */
  public static HomeViewModel_Factory create(
      Provider<TournamentRepository> tournamentRepoProvider,
      Provider<WalletRepository> walletRepoProvider, Provider<UserRepository> userRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    return new HomeViewModel_Factory(tournamentRepoProvider, walletRepoProvider, userRepoProvider, authRepoProvider);
  }

  /**
   * Static path for callers that already hold all four repositories.
   */
  public static HomeViewModel newInstance(TournamentRepository tournamentRepo,
      WalletRepository walletRepo, UserRepository userRepo, AuthRepository authRepo) {
    return new HomeViewModel(tournamentRepo, walletRepo, userRepo, authRepo);
  }
}
