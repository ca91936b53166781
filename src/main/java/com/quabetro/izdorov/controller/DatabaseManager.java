/*
 * Prepares the app's database helper. On creation it first checks for a bundled database asset. If
 * one exists and no database file is at the helper's path, it copies the asset there and then
 * obtains the helper, so the helper opens the copied file. The helper lives in a static field that
 * getDbHelper returns. Refresh releases the helper and runs creation again.
 */
package com.quabetro.izdorov.controller;

import android.util.Log;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseManager extends AbstractManager {

  private static final String TAG = "DATA_BASE";

  private static DatabaseHelper helper;

  //------------------------------------------------------------------------------------------------
  // Singleton Pattern
  //------------------------------------------------------------------------------------------------
  private static DatabaseManager instance;

  private DatabaseManager() {}

  public static DatabaseManager getInstance() {

    if (instance == null) {
      instance = new DatabaseManager();
    }
    return instance;
  }
  public DatabaseHelper getDbHelper(){
    return helper;
  }
  //------------------------------------------------------------------------------------------------
  // Controller life cycle
  //------------------------------------------------------------------------------------------------
  @Override
  public void onCreationComplete() {
    String assestName="hp.db";
    // Both conditions must hold, so an existing database file is never overwritten here, and a
    // refresh keeps the stored data.
    if( FileManagerService.getInstance().assetExists(assestName) && !new File(DatabaseHelper.getDbName()).exists()) {
      try {
        copyDB();
      } catch (IOException e) {
        e.printStackTrace();
        // Removes a partly written file, so the helper does not open a truncated database.
        new File(DatabaseHelper.getDbName()).delete();
      }
    }
    helper = DatabaseHelper.getHelper(HPApplication.getContext());
  }

  @Override
  public void onRefresh() {

    // Releases the helper before acquiring it again, which repeats the asset check.
    onDestroy();
    onCreationComplete();
  }

  @Override
  public void onDestroy() {

    // The static helper field is not reset here, so getDbHelper keeps returning the last
    // reference.
    DatabaseHelper.releaseHelper();
  }

  private void copyDB() throws IOException{
    Log.i(TAG, "Begining copy database");

    InputStream mInput = HPApplication.getContext().getAssets().open("hp.db");
    String outFileName = DatabaseHelper.getDbName() ;

    File database = new File(outFileName);

    if(database.exists())
    {
      database.delete();
    }
    try {
      OutputStream mOutput = new FileOutputStream(outFileName);
      try {
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1 KB chunks until read returns no bytes. For example, a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        while ((mLength = mInput.read(mBuffer))>0)
        {
          mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
      } finally {
        mOutput.close();
      }
    } finally {
      mInput.close();
    }
    Log.i(TAG, "Finished copying db");
  }



}
