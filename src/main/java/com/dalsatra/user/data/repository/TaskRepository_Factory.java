/*
 * Produces TaskRepository objects: get fetches a FirebaseFirestore from dbProvider and calls
 * newInstance, which runs the constructor; create is a static shortcut for building this factory.
 */
package com.dalsatra.user.data.repository;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskRepository_Factory implements Factory<TaskRepository> {
  private final Provider<FirebaseFirestore> dbProvider;

  public TaskRepository_Factory(Provider<FirebaseFirestore> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TaskRepository get() {
    // A new repository per call; nothing is cached here.
    return newInstance(dbProvider.get());
  }

  public static TaskRepository_Factory create(Provider<FirebaseFirestore> dbProvider) {
    return new TaskRepository_Factory(dbProvider);
  }

  public static TaskRepository newInstance(FirebaseFirestore db) {
    return new TaskRepository(db);
  }
}
