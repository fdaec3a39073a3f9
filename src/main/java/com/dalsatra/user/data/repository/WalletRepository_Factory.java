/*
 * Supplies WalletRepository objects: the factory keeps a FirebaseFirestore provider, and get
 * passes one database from it to newInstance, which calls the repository constructor.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletRepository_Factory implements Factory<WalletRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public WalletRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WalletRepository get() {
    // A fresh repository results on every call, even if the provider returns the same database.
    return newInstance(dbProvider.get());
  }

  public static WalletRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new WalletRepository_Factory(dbProvider);
  }

  public static WalletRepository newInstance(FirebaseFirestore db) {
    return new WalletRepository(db);
  }
}
