/*
 * Supplies TournamentViewModel to Dagger from providers for the tournament, auth and user
 * repositories. A factory made through the constructor or create holds the providers unresolved.
 * get() pulls one value from each and passes them, in constructor order, to newInstance, which
 * builds the view model.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.TournamentRepository;
import com.dalsatra.user.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TournamentViewModel_Factory implements Factory<TournamentViewModel> {
  private final Provider<TournamentRepository> tournamentRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  public TournamentViewModel_Factory(Provider<TournamentRepository> tournamentRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserRepository> userRepoProvider) {
    this.tournamentRepoProvider = tournamentRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public TournamentViewModel get() {
    // Each call resolves the three providers afresh. A provider that throws stops construction
    // before TournamentViewModel is created.
    return newInstance(tournamentRepoProvider.get(), authRepoProvider.get(), userRepoProvider.get());
  }

  public static TournamentViewModel_Factory create(
      Provider<TournamentRepository> tournamentRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserRepository> userRepoProvider) {
    return new TournamentViewModel_Factory(tournamentRepoProvider, authRepoProvider, userRepoProvider);
  }

  public static TournamentViewModel newInstance(TournamentRepository tournamentRepo,
      AuthRepository authRepo, UserRepository userRepo) {
    // Lets callers build the view model with repositories already in hand, bypassing the
    // providers.
    return new TournamentViewModel(tournamentRepo, authRepo, userRepo);
  }
}
