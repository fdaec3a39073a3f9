/*
 * Builds MyTournamentsViewModel objects from a TournamentRepository and an AuthRepository: the
 * factory keeps a provider for each, and get reads both and passes them to newInstance, which
 * calls the constructor.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.TournamentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyTournamentsViewModel_Factory implements Factory<MyTournamentsViewModel> {
  private final Provider<TournamentRepository> tournamentRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  public MyTournamentsViewModel_Factory(Provider<TournamentRepository> tournamentRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    this.tournamentRepoProvider = tournamentRepoProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public MyTournamentsViewModel get() {
    // Tournament first, then auth, as the constructor expects; every call makes a new view model.
    return newInstance(tournamentRepoProvider.get(), authRepoProvider.get());
  }

  public static MyTournamentsViewModel_Factory create(
      Provider<TournamentRepository> tournamentRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    return new MyTournamentsViewModel_Factory(tournamentRepoProvider, authRepoProvider);
  }

  /**
   * Builds the view model directly from repositories already in hand.
   */
  public static MyTournamentsViewModel newInstance(TournamentRepository tournamentRepo,
      AuthRepository authRepo) {
    return new MyTournamentsViewModel(tournamentRepo, authRepo);
  }
}
