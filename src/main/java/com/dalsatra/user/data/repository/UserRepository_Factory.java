/*
 * Builds UserRepository objects from a FirebaseFirestore: get asks the held provider for the
 * database each time and passes it to newInstance, which constructs the repository.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public UserRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UserRepository get() {
    return newInstance(dbProvider.get());
  }

  public static UserRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new UserRepository_Factory(dbProvider);
  }

  /**
   * Needs no factory object; it only wraps the constructor.
   */
  public static UserRepository newInstance(FirebaseFirestore db) {
    return new UserRepository(db);
  }
}
