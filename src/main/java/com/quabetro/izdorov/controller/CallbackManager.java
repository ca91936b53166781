/*
 * Keeps a shared queue of callback markers that other code adds and later takes back one at a
 * time, and lets the visible fragment ask whether any pending marker concerns it. The queue exists
 * only after onCreationComplete has run, so every other method needs that call first. onRefresh
 * and onDestroy empty it.
 */
package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.sync.Query;

import java.util.List;

public class CallbackManager extends AbstractManager {

  private Query<CallbackEnum> callbackQuery;

  public void addCallback(CallbackEnum callback) {

    callbackQuery.push(callback);
  }

  public CallbackEnum getNextJob() {

    return callbackQuery.pop();
  }

  //------------------------------------------------------------------------------------------------
  // Singleton Pattern
  //------------------------------------------------------------------------------------------------
  private static CallbackManager instance;

  /**
   * Creates the shared instance lazily on the first call and returns the same object after that.
   */
  public static CallbackManager getInstance() {

    if (instance == null) {
      instance = new CallbackManager();
    }
    return instance;
  }

  //------------------------------------------------------------------------------------------------
  // Controller life cycle
  //------------------------------------------------------------------------------------------------
  @Override
  public void onCreationComplete() {

    callbackQuery = new Query<CallbackEnum>();
  }

  @Override
  public void onRefresh() {

    callbackQuery.clearAll();
  }

  @Override
  public void onDestroy() {

    callbackQuery.clearAll();
  }

  /**
   * Stops at the first callback the fragment accepts. A null or empty list gives false. Example:
   * pending [A, B] and a fragment that accepts only B: A gives false, B gives true, so the result
   * is true.
   */
  public boolean checkCallbacksForUpdateUI(MBaseFragment currentFragment) {

    boolean updated = false;
    List<CallbackEnum> callbacks = callbackQuery.getAll();

    if (callbacks == null || callbacks.size() == 0) {
      return updated;
    }

    for (CallbackEnum callbackEnum : callbacks) {
      if (currentFragment.checkCallback(callbackEnum) == true) {
        updated = true;
        break;
      }
    }
    return updated;
  }
}
