/*
 * Builds ChallengeViewModel objects from four repositories. The factory stores a provider for each
 * of ChallengeRepository, AuthRepository, UserRepository and WalletRepository; get reads one value
 * from every provider and forwards them to newInstance, which calls the constructor.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.ChallengeRepository;
import com.dalsatra.user.data.repository.UserRepository;
import com.dalsatra.user.data.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeViewModel_Factory implements Factory<ChallengeViewModel> {
  private final Provider<ChallengeRepository> challengeRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<WalletRepository> walletRepoProvider;

  public ChallengeViewModel_Factory(Provider<ChallengeRepository> challengeRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserRepository> userRepoProvider,
      Provider<WalletRepository> walletRepoProvider) {
    this.challengeRepoProvider = challengeRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.walletRepoProvider = walletRepoProvider;
  }

  @Override
  public ChallengeViewModel get() {
    // Fetched in the constructor's order: challenge, auth, user, wallet. A new view model is built
    // on each call.
    return newInstance(challengeRepoProvider.get(), authRepoProvider.get(), userRepoProvider.get(), walletRepoProvider.get());
  }

  /**
   * Static factory method that just wraps the four providers in a new factory; nothing is read
   * from them yet.
   */
  public static ChallengeViewModel_Factory create(
      Provider<ChallengeRepository> challengeRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserRepository> userRepoProvider,
      Provider<WalletRepository> walletRepoProvider) {
    return new ChallengeViewModel_Factory(challengeRepoProvider, authRepoProvider, userRepoProvider, walletRepoProvider);
  }

  /**
   * Lets callers that already hold the repositories build the view model without any providers.
   */
  public static ChallengeViewModel newInstance(ChallengeRepository challengeRepo,
      AuthRepository authRepo, UserRepository userRepo, WalletRepository walletRepo) {
    return new ChallengeViewModel(challengeRepo, authRepo, userRepo, walletRepo);
  }
}
