/*
 * Builds ProfileViewModel objects from UserRepository, AuthRepository, CreatorRepository and
 * AppPreferences. A provider for each is stored at construction; get reads every provider once and
 * hands the values to newInstance, which calls the constructor.
 */
package com.dalsatra.user.viewmodel;

import com.dalsatra.user.data.preferences.AppPreferences;
import com.dalsatra.user.data.repository.AuthRepository;
import com.dalsatra.user.data.repository.CreatorRepository;
import com.dalsatra.user.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<CreatorRepository> creatorRepoProvider;

  /**
   * Preferences come through a provider like the repositories, so they are read only when get
   * runs.
   */
  private final Provider<AppPreferences> prefsProvider;

  public ProfileViewModel_Factory(Provider<UserRepository> userRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<CreatorRepository> creatorRepoProvider,
      Provider<AppPreferences> prefsProvider) {
    this.userRepoProvider = userRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.creatorRepoProvider = creatorRepoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Order is user, auth, creator, preferences, matching the constructor; each call yields a new
    // view model.
    return newInstance(userRepoProvider.get(), authRepoProvider.get(), creatorRepoProvider.get(), prefsProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserRepository> userRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<CreatorRepository> creatorRepoProvider,
      Provider<AppPreferences> prefsProvider) {
    return new ProfileViewModel_Factory(userRepoProvider, authRepoProvider, creatorRepoProvider, prefsProvider);
  }

  /**
   * Static path for callers that already hold all four values; no providers are used.
   */
  public static ProfileViewModel newInstance(UserRepository userRepo, AuthRepository authRepo,
      CreatorRepository creatorRepo, AppPreferences prefs) {
    return new ProfileViewModel(userRepo, authRepo, creatorRepo, prefs);
  }
}
