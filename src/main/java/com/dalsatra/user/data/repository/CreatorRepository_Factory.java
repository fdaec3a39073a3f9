/*
 * Supplies CreatorRepository instances: create wraps a FirebaseFirestore provider, get asks that
 * provider for a database on each call, and newInstance passes it to the constructor.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreatorRepository_Factory implements Factory<CreatorRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public CreatorRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CreatorRepository get() {
    return newInstance(dbProvider.get());
  }

  public static CreatorRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new CreatorRepository_Factory(dbProvider);
  }

  /**
   * Static entry that builds the repository from a database already in hand, with no provider
   * involved.
   */
  public static CreatorRepository newInstance(FirebaseFirestore db) {
    return new CreatorRepository(db);
  }
}
