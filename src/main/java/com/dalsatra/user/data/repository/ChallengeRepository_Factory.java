/*
 * Builds ChallengeRepository objects for dependency injection: get pulls a FirebaseFirestore from
 * the stored provider and hands it to newInstance, which calls the constructor.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeRepository_Factory implements Factory<ChallengeRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public ChallengeRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ChallengeRepository get() {
    // Each call makes a new repository; whether the database is shared depends on how the provider
    // is bound.
    return newInstance(dbProvider.get());
  }

  public static ChallengeRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new ChallengeRepository_Factory(dbProvider);
  }

  public static ChallengeRepository newInstance(FirebaseFirestore db) {
    return new ChallengeRepository(db);
  }
}
