/*
 * Creates SupportRepository objects by reading a FirebaseFirestore from the injected provider at
 * each get and passing it to the repository constructor through newInstance.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SupportRepository_Factory implements Factory<SupportRepository> {
  /**
   * Held as a provider rather than a database, so the database is requested only when get runs,
   * not when the factory is built.
   */
  private final Provider<FirebaseFirestore> dbProvider;

  public SupportRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SupportRepository get() {
    return newInstance(dbProvider.get());
  }

  public static SupportRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new SupportRepository_Factory(dbProvider);
  }

  public static SupportRepository newInstance(FirebaseFirestore db) {
    return new SupportRepository(db);
  }
}
