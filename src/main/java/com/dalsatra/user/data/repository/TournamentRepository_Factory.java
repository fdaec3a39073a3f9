/*
 * Makes TournamentRepository objects for injection by pairing a stored FirebaseFirestore provider
 * with a constructor call: get reads the provider, newInstance builds the repository.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TournamentRepository_Factory implements Factory<TournamentRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public TournamentRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TournamentRepository get() {
    return newInstance(dbProvider.get());
  }

  /**
   * Returns a new factory on every call; the factory keeps only the provider it was given.
   */
  public static TournamentRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new TournamentRepository_Factory(dbProvider);
  }

  public static TournamentRepository newInstance(FirebaseFirestore db) {
    return new TournamentRepository(db);
  }
}
