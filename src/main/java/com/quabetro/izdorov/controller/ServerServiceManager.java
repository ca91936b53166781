/*
 * Builds one object for each backend service when the manager is constructed and hands them out
 * through getters. Callers that go through getInstance therefore share a single set of services.
 * The lifecycle hooks are empty, so the services live exactly as long as the manager object that
 * made them. The constructor is public, and calling it directly produces a separate, independent
 * set of services that is not shared with the singleton.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.service.backend.AnalysesService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.ChangesService;
import com.quabetro.izdorov.service.backend.ImageService;
import com.quabetro.izdorov.service.backend.MeasurementsService;
import com.quabetro.izdorov.service.backend.MedicamentsService;
import com.quabetro.izdorov.service.backend.OtherTestsService;
import com.quabetro.izdorov.service.backend.TransactionTokenService;
import com.quabetro.izdorov.service.backend.UserService;

public class ServerServiceManager extends AbstractManager {

  private AnalysesService analysesService;

  private AuthorizationService authorizationService;

  private ChangesService changesService;

  private UserService userService;

  private MedicamentsService medicamentsService;

  private MeasurementsService measurementsService;

  private OtherTestsService otherTestsService;

  private ImageService imageService;

  private TransactionTokenService transactionTokenService;

  //------------------------------------------------------------------------------------------------
  // Singleton Pattern
  //------------------------------------------------------------------------------------------------
  private static ServerServiceManager instance;

  /**
   * Lazily creates the shared manager on the first call, and with it the full set of services.
   */
  public static ServerServiceManager getInstance() {

    if (instance == null) {
      instance = new ServerServiceManager();
    }
    return instance;
  }

  /**
   * All nine services are created here, before any lifecycle call. The getters therefore never
   * return null on a constructed manager.
   */
  public ServerServiceManager() {

    analysesService = new AnalysesService();
    authorizationService = new AuthorizationService();
    changesService = new ChangesService();
    userService = new UserService();
    medicamentsService = new MedicamentsService();
    measurementsService = new MeasurementsService();
    otherTestsService = new OtherTestsService();
    imageService = new ImageService();
    transactionTokenService = new TransactionTokenService();
  }

  //------------------------------------------------------------------------------------------------
  // Controller life cycle
  //------------------------------------------------------------------------------------------------

  @Override
  public void onCreationComplete() {

  }

  /**
   * Refresh and destroy leave the services untouched, so every getter returns the same objects for
   * the manager's whole life.
   */
  @Override
  public void onRefresh() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * Each getter returns the object built in the constructor. No copy is made and nothing is
   * created lazily.
   */
  public AnalysesService getAnalysesService() {

    return analysesService;
  }

  public AuthorizationService getAuthorizationService() {

    return authorizationService;
  }

  public UserService getUserService() {

    return userService;
  }

  public MedicamentsService getMedicamentsService() {

    return medicamentsService;
  }

  public MeasurementsService getMeasurementsService() {

    return measurementsService;
  }

  public OtherTestsService getOtherTestsService() {

    return otherTestsService;
  }

  public ImageService getImageService() {

    return imageService;
  }

  public TransactionTokenService getTransactionTokenService() {

    return transactionTokenService;
  }

  public ChangesService getChangesService() {

    return changesService;
  }
}
