/*
 * Signs the user in and changes health records through static calls tying the HPModel and
 * HPRuntimeModel singletons to the DAOs, preferences and the SyncManager job queue. A sign-in
 * call, authenticate or createUser, must come first: it fills HPModel with credentials, session
 * token and internal user id, loads modules, queues sync jobs and schedules three medicament
 * reminders, and most later calls read that id back. Several record changes are written through
 * the DAOs and then queue the matching upload job. Other helpers order self-measurement
 * parameters, pick lab reference groups, time reminders and wrap preferences, resources and
 * locale.
 */
package com.quabetro.izdorov.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.UserIdShortTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.Gender;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.PeriodUnit;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherEaminationDataJob;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherExaminationFilesJob;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.sync.job.post.analysis.PostCreateOrUpdateUnsyncUserLabAnalysisJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentEntryJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentJob;
import com.quabetro.izdorov.sync.job.post.other.PostCreateOrUpdateUnsyncOtherExaminationDataJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;
import com.quabetro.izdorov.sync.job.sync.GetSystemConfigurationJob;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentShopIdDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.AppUtils;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DayTimeReminderType;
import com.quabetro.izdorov.utils.DeviceUtils;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.file.ClassUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * Holds no fields; every piece of session state it uses lives in HPModel, HPRuntimeModel or
 * preferences, so calls from different places see the same data.
 */
public class HPController {

    /**
     * Online sign-in, synchronized on the class together with createUser so the two cannot
     * interleave their writes to HPModel. On success the user row is merged, modules are rebuilt,
     * jobs and reminders are set up and the login flags at the end are raised. A missing token
     * raises ServerConnectionException, an HTTP error is passed to an error dialog and rethrown,
     * and SQL failures are wrapped in DatabaseException; in all three cases the login flags stay
     * unset.
     */
    public synchronized static void authenticate (String username, String password)
            throws InternetMissingConnectionException, ServerConnectionException, HttpResponceException, DatabaseException {
        // The device-derived session token is kept in two fields; updateCGCMTokenOnServer later
        // takes a fresh value and re-authenticates only when it differs from the copy stored here.
        String sessionToken = DeviceUtils.getUniqDeviceUserSessionToker ();
        HPModel.getInstance ().setSessionToken (sessionToken);
        HPModel.getInstance ().setFakeSessionToken (sessionToken);
        // Online mode starts false and is switched on only after a token arrives, so a failure
        // before that leaves the model offline.
        HPModel.getInstance ().setIsOnlineMode(false);

        TokenAuthenticationTO token = null;

        try {
            TokenAuthenticationRequestTO tokenReq = TokenAuthenticationRequestTO.getDefault ();
            // The default request template is sent along with the credentials; a null result is
            // treated the same as an unreachable server.
            token = ServerServiceManager.getInstance ().getAuthorizationService ().authenticate (username, password, tokenReq);
            if (token == null) {
                throw new ServerConnectionException ();
            }
            // From here on the username returned by the server replaces the typed one, both in the
            // new UserE and in HPModel.
            username = token.getUsername();

            // save user data

            UserE user =  new UserE(username, password);
            HPModel.getInstance().setUsername(username);
            HPModel.getInstance().setPassword(password);
            // A user with no change-window start gets the current time and is written straight
            // away, before the token data is applied.
            if (user.getFromChangesDate() == null) {
                user.setFromChangesDate(new Date());
                UserEDao.update(user);
            }
            if (token == null) {
                throw new ServerConnectionException ();
            }


            // Token and static content base URL are stored only once the server has answered,
            // which is why online mode is switched on here rather than at the top.
            HPModel.getInstance().setIsOnlineMode(true);
            HPModel.getInstance().setToken (token.getToken ());
            HPModel.getInstance ().setStaticContentUrl (token.getStaticDataBaseUrl ());
            user.initFromToken(token);
            // Both card lookups return null instead of throwing on the network and parsing errors
            // they catch, so a missing card does not abort the sign-in; getExpertInfo also returns
            // null when the user has no expert id.
            user.setClientCardData(getUserInfo(user.getUid()));
            user.setExpertCardData(getExpertInfo(user.getExpertId()));
            // merge returns the stored entity, and its internal id, not the server uid, becomes
            // the user id that the rest of this class reads from HPModel.
            user = UserEDao.merge(user);
            // init module
            HPModel.getInstance ().setUserId(user.getId());
            // The change window gets no lower bound and, when known, an upper bound copied into a
            // new Date so the model does not share the user's object.
            HPModel.getInstance().setChangesDateFrom(null);
            if (user.getLastActualUpdateMoment() != null)
                HPModel.getInstance().setChangesDateTo(new Date(user.getLastActualUpdateMoment().getTime()));
            // Default modules are created when the user has none yet or the restart flag is not
            // set; setting the flag afterwards stops later sign-ins from recreating them while
            // modules exist.
            if (!ModuleEDao.isUserModulesCreate(user) ||
                    !getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES)) {
                ModuleEDao.createUserModules(user);		// add default modules to db
                savePreference(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES, true);
            }
            // Must run after module creation so HPRuntimeModel is rebuilt from the current module
            // table.
            initModules();
            // Both the server uid and the internal id are kept in private preferences under fixed
            // keys.
            savePreference(Context.MODE_PRIVATE, "userUID", user.getUid());
            savePreference(Context.MODE_PRIVATE, "userID", user.getId());
            // Upload jobs for pending local changes are queued at HIGH priority first, then the
            // metadata and data downloads at LOW.
            initStartUpJobs();


            // sync data and medata
            syncAllMetadata();
            syncAllData();

            // Reminders are set up last, after the session and the preferences they read are in
            // place.
            initMedicamentNotifications (HPApplication.getInstance().getApplicationContext());
        } catch (ServerConnectionException  e) {
            throw e;
        } catch (HttpResponceException e) {
            // An error dialog is created on the current activity with the exception message before
            // the exception is rethrown to the caller.
            DialogUtils.createErrorDialog(
                    HPModel.getInstance().getCurrentActivity(),
                    HPApplication.getInstance().getResources().getString(R.string.dialog_er_title_error),
                    e.getMessage());
            throw e;
        } catch (SQLException e) {
            throw new DatabaseException (e);
        }

        // Reached only when no exception was thrown; the activity count is reset to one for the
        // new session.
        HPModel.getInstance().setIsUserLoginInOnlineMode(true);
        HPModel.getInstance().setIsInterruptSession (false);
        // save last activity count
        HPModel.getInstance().setActivitiesCount (1);
    }

    /**
     * Local sign-in that sets up a session without calling the authorization service: fixed
     * credentials with server uid 1 are merged into the user table and online mode is set true.
     * Unlike authenticate it sets no token or static content URL and queues only the system
     * configuration job and the metadata downloads, with no upload jobs, change job or data
     * downloads. SQL failures are printed and wrapped in DatabaseException.
     */
    public synchronized static void createUser () throws DatabaseException {
        String username = "111";
        String password = "111";
        String sessionToken = DeviceUtils.getUniqDeviceUserSessionToker ();
        HPModel.getInstance ().setSessionToken (sessionToken);
        HPModel.getInstance ().setFakeSessionToken (sessionToken);
        try {
            UserE user =  new UserE(username, password);
            user.setUid(1L);
            // The merged entity supplies the internal id stored in HPModel below.
            user = UserEDao.merge(user);
            HPModel.getInstance().setUsername(username);
            HPModel.getInstance().setPassword(password);
            HPModel.getInstance().setIsOnlineMode(true);
            HPModel.getInstance ().setUserId(user.getId());
            HPModel.getInstance().setChangesDateFrom(null);
            // Same module check as in authenticate: defaults are created once and the restart flag
            // records it.
            if (!ModuleEDao.isUserModulesCreate(user) ||
                    !getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES)) {
                ModuleEDao.createUserModules(user);
                savePreference(Context.MODE_PRIVATE, Constants.KEY_RESTART_MODULES, true);
            }
            initModules();
            savePreference(Context.MODE_PRIVATE, "userUID", user.getUid());
            savePreference(Context.MODE_PRIVATE, "userID", user.getId());
            HPModel.getInstance().setIsUserLoginInOnlineMode(true);
            SyncManager.getInstance().addJob(new GetSystemConfigurationJob(), Priority.HIGH);
            syncAllMetadata();
            initMedicamentNotifications (HPApplication.getInstance().getApplicationContext());
            HPModel.getInstance().setIsInterruptSession (false);
            HPModel.getInstance().setActivitiesCount (1);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DatabaseException (e);
        }
    }

    /**
     * Single-item form: wraps the medicament in a one-element list and delegates to the list
     * version.
     */
    public static void checkShopProduts (MedicamentLocE medicamentLoc, final SCallback updateCallback) {
        List<MedicamentLocE> medicaments = new ArrayList<MedicamentLocE> ();
        medicaments.add (medicamentLoc);
        checkShopProduts (medicaments, updateCallback);
    }

    /**
     * Works only when the system configuration preference is true. Items without a medicament or
     * without a shop id are ignored, and the TreeSet drops repeated shop ids.
     */
    public static void checkShopProduts (final List<MedicamentLocE> medicaments, final SCallback updateCallback) {
        if (getPreferenceBoolean(Context.MODE_MULTI_PROCESS, Constants.KEY_SYSTEM_CONFIGURATION)) {
            Set<Long> ids = new TreeSet<Long>();

            for (MedicamentLocE medicamentLoc: medicaments) {
                if (medicamentLoc.getMedicament () != null && medicamentLoc.getMedicament ().getShopId () != null) {
                    // Medicaments checked within the last four hours are skipped: a check at 10:00
                    // gives 14:00, which is after 13:00, so at 13:00 the item is skipped, while at
                    // 14:30 it is collected again.
                    if (medicamentLoc.getMedicament ().getDateOfLastShopCheck () != null) {
                        Calendar cal = Calendar.getInstance ();
                        cal.setTime (medicamentLoc.getMedicament ().getDateOfLastShopCheck ());
                        cal.add (Calendar.HOUR_OF_DAY, 4);
                        if (cal.getTime ().after (new Date ()))
                            continue;
                    }
                    ids.add (medicamentLoc.getMedicament ().getShopId ());
                }
            }

            if (ids.size () > 0) {
            }
        }
    }

    /**
     * Queues a low-priority shop-id lookup for the given names with the callback; nothing happens
     * unless the system configuration preference is true.
     */
    public static void checkShopProdutsByNames (final List<String> names, final SCallback updateCallback) {
        if (getPreferenceBoolean(Context.MODE_MULTI_PROCESS, Constants.KEY_SYSTEM_CONFIGURATION)) {
            SyncManager.getInstance ().addJob (new SyncMedicamentShopIdDataJob (names, updateCallback), Priority.LOW);
        }
    }

    /**
     * Builds the tab list in ascending uid order: a TreeMap keyed by uid sorts the modules, and a
     * later module with the same uid replaces an earlier one.
     */
    public static Collection<ModuleE> sortModules (List<ModuleE> modules) {
        Map<Long, ModuleE> moduleMap = new TreeMap<Long, ModuleE> ();

        for (ModuleE module: modules) {
            moduleMap.put (module.getUid (), module);
        }

        // The settings module is always present and replaces any stored module with the same uid.
        moduleMap.put (Constants.MODULE_SETTINGS, new ModuleE (Constants.MODULE_SETTINGS, true, 3, true));


        // The health card module is added only when at least two of lab tests, other tests and
        // self-measurement are present; with just one of them it is left out.
        if ((moduleMap.containsKey (Constants.MODULE_LAB_TESTS) && moduleMap.containsKey (Constants.MODULE_OTHER_TESTS)) ||
                (moduleMap.containsKey (Constants.MODULE_LAB_TESTS) && moduleMap.containsKey (Constants.MODULE_SELF_MEASUREMENT)) ||
                (moduleMap.containsKey (Constants.MODULE_OTHER_TESTS) && moduleMap.containsKey (Constants.MODULE_SELF_MEASUREMENT))) {
            moduleMap.put (Constants.MODULE_HEALTH_CARD, new ModuleE (Constants.MODULE_HEALTH_CARD, false, 2, true));
        }

        // The max tab count is written on every call; an SQL failure here is only printed and the
        // list is still returned.
        try {
            UserEDao.setMaxTabCount (Constants.MAX_TAB_COUNT);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // values() follows the key order, so the result is sorted by uid.
        return  moduleMap.values ();
    }

    /**
     * Refreshes the device session token and, when it differs from the copy recorded at sign-in
     * and the session is online, authenticates again with the username and password kept in
     * HPModel and stores the new auth token. A null token raises ServerConnectionException, and
     * the two catch blocks only rethrow.
     */
    public static void updateCGCMTokenOnServer () throws InternetMissingConnectionException, ServerConnectionException, HttpResponceException, DatabaseException {
        HPModel.getInstance ().setSessionToken (DeviceUtils.getUniqDeviceUserSessionToker ());
        if (!HPModel.getInstance ().getSessionToken ().equals (HPModel.getInstance ().getFakeSessionToken ())) {
            TokenAuthenticationTO token = null;
            String username = HPModel.getInstance ().getUsername ();
            String password = HPModel.getInstance ().getPassword ();

            try {
                // In offline mode nothing is sent and the previous auth token stays in place.
                if (HPModel.getInstance ().getIsOnlineMode ()) {
                    TokenAuthenticationRequestTO tokenReq = TokenAuthenticationRequestTO.getDefault ();
                    token = ServerServiceManager.getInstance ().getAuthorizationService ().authenticate (username, password, tokenReq);
                    if (token == null) {
                        throw new ServerConnectionException ();
                    }
                    HPModel.getInstance ().setToken (token.getToken ());
                }

            } catch (ServerConnectionException e) {
                throw e;
            } catch (HttpResponceException e) {
                throw e;
            }
        }
    }

    /**
     * Queues the start-up jobs in a fixed order: system configuration, then image uploads and the
     * uploads and deletions of pending other-examination, lab, self-measurement and medicament
     * changes, all at HIGH priority, and finally the change download at LOW.
     */
    public static void initStartUpJobs () {
        SyncManager.getInstance ().addJob (new GetSystemConfigurationJob (), Priority.HIGH);
        SyncManager.getInstance().addJob(new UploadImageJob (ImageType.IMAGE_OTHER_TESTS), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncOtherExaminationDataJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new DeleteUnsyncOtherExaminationFilesJob(), Priority.HIGH);
        SyncManager.getInstance ().addJob (new DeleteUnsyncOtherEaminationDataJob (), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncUserLabAnalysisJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentJob(), Priority.HIGH);
        SyncManager.getInstance().addJob(new GetChangesJob(), Priority.LOW);
        // Records in private preferences that the change download has been queued.
        savePreference(Context.MODE_PRIVATE, "isChangesLoad", true);
    }

    /**
     * Chooses metadata downloads from the updateModulesValue integer resource: 0 queues
     * medicament, lab and other-examination metadata plus each self-measurement job whose table is
     * empty, 1 only medicaments, 2 only other examinations, 3 both self-measurement jobs, 4 only
     * lab analyses, and any other value queues none.
     */
    private static void syncAllMetadata () {
        try {
            int updateMetadataValue = HPApplication.getInstance().getResources().getInteger (R.integer.updateModulesValue);
            if (updateMetadataValue == 0 || updateMetadataValue == 1)
                SyncManager.getInstance ().addJob (new SyncMedicamentMetaDataJob (), Priority.LOW);
            // && binds tighter than ||, so this reads (empty and value 0) or value 3: with 3 the
            // job is queued even when the table has rows. isEmpty is evaluated first in every
            // case, so an SQL error there skips all later jobs.
            if (SMParameterEDao.isEmpty() && updateMetadataValue == 0  || updateMetadataValue == 3)
                SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
            if (SMUserParameterEDao.isEmpty() && updateMetadataValue == 0 || updateMetadataValue == 3)
                SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
            if (updateMetadataValue == 0 || updateMetadataValue == 4)
                SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(), Priority.LOW);
            if (updateMetadataValue == 0 || updateMetadataValue == 2)
                SyncManager.getInstance().addJob(new SyncOtherExaminationsMetadataJob(), Priority.LOW);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Medicament and self-measurement data are downloaded only when the user has no sync date of
     * that type; lab and other-examination data jobs are queued on every call. A DatabaseException
     * from the first check skips all four jobs.
     */
    private static void syncAllData (){
        try {
            // check initial sync all data
            if (needSyncronizeMedication())
                SyncManager.getInstance ().addJob (new SyncMedicamentDataJob (), Priority.LOW);
            if (needSyncronizeSelfMeasurement())
                SyncManager.getInstance ().addJob (new SyncSelfMeasurementDataJob (), Priority.LOW);

            SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(), Priority.LOW);
            SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(), Priority.LOW);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the client business card and returns it serialized as a string, or null when there
     * is no card or one of the caught exceptions occurs; a null id is sent as the text "null"
     * because of the string concatenation.
     */
    public static String getUserInfo(Long userId) {
        String cardClientStr = null;
        UserIdShortTO user = new UserIdShortTO(userId + "");

        try {
            BusinessCardClientTO cardClient =  ServerServiceManager.getInstance ().getUserService().getBusinessCardClientInfo(user);
            if (cardClient != null) {
                // Only the serialized string is returned; authenticate stores it on the user
                // entity.
                cardClientStr = ClassUtils.serialize(cardClient);
                BusinessCardClientTO card2 = (BusinessCardClientTO) ClassUtils.deserialize(cardClientStr);
            }
        } catch (ServerConnectionException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {

        } catch (OfflineModeException e) {

        } catch (IllegalStateException e) {

        } catch (JSONException e){

        } catch (IOException e) {
        } catch (HttpResponceException e) {}
        return cardClientStr;
    }

    /**
     * Same as getUserInfo for the expert card, except that a null id returns null without calling
     * the server and fewer exception types are caught here.
     */
    public static String getExpertInfo(Long expertId) {
        String cardExpertStr = null;
        if  (expertId != null) {
            UserIdShortTO user = new UserIdShortTO (expertId + "");

            try {
                BusinessCardExpertTO cardExpert = ServerServiceManager.getInstance ().getUserService ().getBusinessCardExpertInfo (user);
                if  (cardExpert != null) {
                    cardExpertStr = ClassUtils.serialize(cardExpert);
                }
            } catch (ServerConnectionException e) {
                e.printStackTrace();
            } catch (InternetMissingConnectionException e) {
            } catch (OfflineModeException e) {
            }
        }
        return  cardExpertStr;
    }

    /**
     * Preference access is delegated to HPSPController; mode is the Context mode constant and is
     * passed on unchanged.
     */
    public static void savePreference (int mode, String key, Object value) {
        HPSPController.savePreference (mode, key, value);
    }

    public static String getPreferenceString (int mode, String key) {
        return HPSPController.getPreferenceString (mode, key);
    }

    public static boolean preferenceExists (int mode, String key) {
        return HPSPController.preferenceExists (mode, key);
    }

    public static int getPreferenceInt (int mode, String key) {
        return HPSPController.getPreferenceInt (mode, key);
    }

    public static boolean getPreferenceBoolean (int mode, String key) {
        return HPSPController.getPreferenceBoolean (mode, key);
    }

    /**
     * Overload that lets the caller choose the result for a missing key.
     */
    public static boolean getPreferenceBoolean (int mode, String key, boolean defaultValue) {
        return  HPSPController.getPreferenceBoolean(mode, key, defaultValue);
    }

    public static float getPreferenceFloat (int mode, String key) {
        return HPSPController.getPreferenceFloat (mode, key);
    }

    public static long getPreferenceLong (int mode, String key) {
        return HPSPController.getPreferenceLong(mode, key);
    }

    /**
     * Rebuilds the module lists in HPRuntimeModel: both are cleared, the modules are loaded from
     * the table and one fragment is added per module in the same order, so the fragment at
     * position i belongs to the module at i. If the load fails, the module list stays the cleared
     * one.
     */
    public static void initModules() {
        try {
            HPRuntimeModel.getInstance().getModuleFragments().clear();
            HPRuntimeModel.getInstance().getModules().clear();
            HPRuntimeModel.getInstance().setModules (ModuleEDao.getModules());
            for(ModuleE module: HPRuntimeModel.getInstance().getModules()) {
                HPRuntimeModel.getInstance().getModuleFragments().add(ModuleUtils.getFragmentByModule(module.getUid()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the parameter selected in HPRuntimeModel to the current user's list, so the selection
     * must be set before the call. The row gets its id from getMinUserParameterID and its order
     * from getMaxUserParameterOrder, then the cached location list is cleared, all parameters are
     * re-sorted and an upload job is queued. An SQL failure is printed and skips the remaining
     * steps.
     */
    public static void createSelfUserParam() {
        SMParameterLocE parameterLoc = HPRuntimeModel.getInstance().getSelectSelfParameterLoc();

        SMUserParameterE userParemeter = new SMUserParameterE();
        userParemeter.setParameter(parameterLoc.getParameter());
        userParemeter.setIsTarget(false);
        userParemeter.setDeleteFlag(false);
        try {
            userParemeter.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
            userParemeter.setUserParameterId(SMUserParameterEDao.getMinUserParameterID());
            userParemeter.setSortIndex(SMUserParameterEDao.getMaxUserParameterOrder());
            SMUserParameterEDao.addParameter(userParemeter);
            HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
            sortSelfUserParameters(null);
            SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.HIGH);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }



    /**
     * Recomputes sections and a dense 1..n order for the user's parameters and saves every one.
     * Parameters are grouped by category, each category becomes a section whose index is the
     * lowest sort index among its members, sections are ordered by that index and the list is
     * renumbered. A null list loads all not-deleted parameters of the user.
     */
    public static void sortSelfUserParameters(List<SMUserParameterE> userParemeterList) throws SQLException {
        // Orders by category id and, within a category, by sort index; a parameter without a
        // category sorts before one with a category.
        Comparator<SMUserParameterE> sortByGroup = new Comparator<SMUserParameterE>(){
            public int compare(SMUserParameterE o1, SMUserParameterE o2) {
                SMCategoryE c1 = o1.getParameter().getCategory();
                SMCategoryE c2 = o2.getParameter().getCategory();
                if (c1 == null || c2 == null)
                    return (c1 == null? -1 : 1);
                if (c1.getId().equals(c2.getId()))
                    return o1.getSortIndex().compareTo(o2.getSortIndex());
                return c1.getId().compareTo(c2.getId());
            }
        };
        // Compares section indexes only; a null on either side counts as equal.
        Comparator<SMUserParameterE> sortBySectionIndex = new Comparator<SMUserParameterE>(){
            public int compare(SMUserParameterE o1, SMUserParameterE o2) {
                if (o1.getSectionIndex() == null || o2.getSectionIndex() == null)
                    return 0;
                return o1.getSectionIndex().compareTo(o2.getSectionIndex());
            }
        };
        if (userParemeterList == null)
            userParemeterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        // Example: A(category 5, sort 3), B(category 2, sort 7), C(category 5, sort 1) sort to B,
        // C, A; B gets section 7 and C and A section 1; the sort by section then gives C, A, B,
        // renumbered 1, 2, 3.
        Collections.sort(userParemeterList, sortByGroup);
        // -1 means no current category; a parameter without a category id always opens its own
        // section, since the match test needs a non-null id.
        long categoryId = -1;
        long sectionIndex = -1;
        for(SMUserParameterE userParemeter: userParemeterList) {
            SMParameterE parameter = userParemeter.getParameter();
            // Same category as the previous item: it shares the section index of the first member,
            // which after the sort above holds the smallest sort index in the category.
            if (parameter != null && parameter.getCategory() != null && parameter.getCategory().getId() != null &&
                categoryId == parameter.getCategory().getId()) {
                userParemeter.setSectionIndex(sectionIndex);
            } else {
                categoryId = (parameter != null && parameter.getCategory() != null && parameter.getCategory().getId() != null) ? parameter.getCategory().getId() : -1;
                sectionIndex = userParemeter.getSortIndex();
                userParemeter.setSectionIndex(sectionIndex);
            }
        }
        // Collections.sort is stable, so members of one section keep their order by sort index
        // from the first sort.
        Collections.sort(userParemeterList, sortBySectionIndex);
        // Renumbering from 1 and saving each row keeps sort indexes dense and unique after every
        // call.
        long index = 1;
        for(SMUserParameterE userParemeter: userParemeterList) {
            userParemeter.setSortIndex(index);
            ++index;
            SMUserParameterEDao.update(userParemeter, false);
        }
    }

    /**
     * Moves a whole section one place: index above 0 swaps it with the next section, otherwise
     * with the previous one. Relies on the section indexes saved by the last
     * sortSelfUserParameters run, and the section must have a neighbour in that direction because
     * the lookup reads the entry after or before it.
     */
    public static void reorderBySectionIndex(long sectionIndex, long index) throws SQLException {
        long sectionIndexForChange = sectionIndex;
        List<SMUserParameterE> userParemeterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        TreeMap<Long, Long> userParameterMapForChangeIndex = new TreeMap<Long, Long>();
        // Counts members per section index; the TreeMap keeps the section keys ascending, so the
        // key list below is in display order.
        for(SMUserParameterE userParemeter: userParemeterList) {
            if (!userParameterMapForChangeIndex.containsKey(userParemeter.getSectionIndex())) {
                userParameterMapForChangeIndex.put(userParemeter.getSectionIndex(), 1L);
            } else {
                long tmpValue = userParameterMapForChangeIndex.get(userParemeter.getSectionIndex()) + 1;
                userParameterMapForChangeIndex.remove(userParemeter.getSectionIndex());
                userParameterMapForChangeIndex.put(userParemeter.getSectionIndex(), tmpValue);
            }
        }
        // Finds the neighbouring section key by position in the ascending key list.
        ArrayList<Long> indexes = new ArrayList<Long>(userParameterMapForChangeIndex.keySet());
        for (int i = 0; i < indexes.size(); ++i) {
            if (index > 0) {
                if (indexes.get(i) == sectionIndex) {
                    sectionIndexForChange = indexes.get(i + 1);
                    break;
                }
            } else {
                if (indexes.get(i) == sectionIndex) {
                    sectionIndexForChange = indexes.get(i - 1);
                    break;
                }
            }
        }
        // The moved section shifts by the neighbour's size and the neighbour shifts the other way
        // by this section's size. Example: section 1 holds sort 1 and 2, section 3 holds 3, 4, 5;
        // moving section 1 down gives it 4 and 5 and the neighbour 1, 2, 3.
        long categorySize1 = userParameterMapForChangeIndex.get(sectionIndex);
        long categorySize2 = userParameterMapForChangeIndex.get(sectionIndexForChange);
        for(SMUserParameterE userParemeter: userParemeterList) {
            if (index > 0) {
                if (userParemeter.getSectionIndex() == sectionIndex) {
                    userParemeter.setSortIndex(userParemeter.getSortIndex() + categorySize2);
                } else if (userParemeter.getSectionIndex() == sectionIndexForChange) {
                    userParemeter.setSortIndex(userParemeter.getSortIndex() - categorySize1);
                }
            } else {
                if (userParemeter.getSectionIndex() == sectionIndex) {
                    userParemeter.setSortIndex(userParemeter.getSortIndex() - categorySize2);
                } else if (userParemeter.getSectionIndex() == sectionIndexForChange) {
                    userParemeter.setSortIndex(userParemeter.getSortIndex() + categorySize1);
                }
            }
        }
        // Re-sorting recomputes section indexes from the new sort values, renumbers and saves the
        // whole list.
        sortSelfUserParameters(userParemeterList);
    }


    /**
     * Swaps the parameter at sortIndex with the one at sortIndex + index and saves both. Example:
     * sortIndex 4 and index -1 turn 4 into 3 and 3 into 4. Section indexes are not recomputed
     * here.
     */
    public static void reorderBySortIndex(long sortIndex, long index) throws SQLException {
        List<SMUserParameterE> userParemeterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        int flag = 0;
        for(SMUserParameterE userParemeter: userParemeterList) {
            if (userParemeter.getSortIndex() == sortIndex) {
                userParemeter.setSortIndex(userParemeter.getSortIndex() + index);
                SMUserParameterEDao.update(userParemeter, false);
                flag++;
            } else if (userParemeter.getSortIndex() == sortIndex + index) {
                userParemeter.setSortIndex(userParemeter.getSortIndex() - index);
                SMUserParameterEDao.update(userParemeter, false);
                flag++;
            }
            // Both rows have been found, so the rest of the list is skipped; if one is missing,
            // only the other is moved.
            if (flag == 2)
                break;
        }

    }

    /**
     * Adds a batch of medication entries for currentDate and returns false only when the database
     * write fails. Every entry gets the same sort index, one above the last entry already on that
     * day; the batch is written once or as a periodic series depending on the schedule that
     * initPeriodicalParams put into HPRuntimeModel, and an upload job is queued after a successful
     * write.
     */
    public static boolean createMedicationEntry(List<MedicamentEntryE> medicamentEntryList, Date currentDate) {
        boolean result = true;
        long sortIndex = getLastMedicamentSortIndex(currentDate) + 1;
        for (MedicamentEntryE item : medicamentEntryList) {
            item.setDate(DateUtil.initDate(currentDate));
            item.setDeleteFlag(false);
            // Periodic entries get ReflectionType.Expert and single ones Client; executed is true
            // exactly when HPModel reports an expert.
            if (HPRuntimeModel.getInstance().isPeriodic()) item.setReflectionType(ReflectionType.Expert); else item.setReflectionType(ReflectionType.Client);
            item.setSortIndex(sortIndex);
            if (HPModel.getInstance().isHaveExpert()) item.setExecuted(true); else item.setExecuted(false);
        }
        try{
            // Weekly series pass the weekly number and any other periodic type the daily number,
            // each together with the end date from HPRuntimeModel.
            if (HPRuntimeModel.getInstance().isPeriodic()) {

                if (HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.WEEKLY) {
                    MedicamentEntryEDao.addPeriodicWeeklyMedicamentEntriesForDay (medicamentEntryList, currentDate, HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getWeeklyNumber());
                    SyncManager.getInstance().addJob (new PostCreateUnsyncMedicamentEntryJob (), Priority.LOW);
                } else {
                    MedicamentEntryEDao.addPeriodicDailyMedicamentEntriesForDay (medicamentEntryList, currentDate, HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance().getDailyNumber());
                    SyncManager.getInstance().addJob (new PostCreateUnsyncMedicamentEntryJob (), Priority.LOW);
                }
            } else {
                MedicamentEntryEDao.addNonPeriodicMedicamentEntryListForDay(medicamentEntryList);
                SyncManager.getInstance().addJob (new PostCreateUnsyncMedicamentEntryJob (), Priority.LOW);
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        // The refresh flags are raised on both outcomes.
        HPRuntimeModel.getInstance().setRefreshMedicaments(true);
        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        return result;

    }

    /**
     * Returns the sort index of the last entry in the list returned for that day, or 1 when the
     * day is empty or the query fails; an empty day therefore gives new entries sort index 2.
     */
    private static long getLastMedicamentSortIndex(Date currentDate) {
        long lastSortIndex = 1;
        try {
            List<MedicamentEntryE> medicamentEntryList = MedicamentEntryEDao.getAllMedicamentEntries(currentDate, false, false);
            lastSortIndex = (medicamentEntryList.size() == 0) ?  1 : medicamentEntryList.get(medicamentEntryList.size() - 1).getSortIndex();
        } catch (SQLException e) {

        }
        return lastSortIndex;
    }

    /**
     * Method for synchronization logic
     **/
    public static boolean needSyncronizeAction(Date date) throws DatabaseException {
        // A single day needs action sync when no sync-info record exists for that day and type;
        // SQL errors are rewrapped as DatabaseException.
        try {
            return  needSyncronize(date, TaskType.kTaskTypeAction);
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Looks at days only when there is no user row or no action sync date: from startDate, passed
     * through DateUtil.initDate, up to finishDate inclusive, one day per step, stopping at the
     * first day without a record. Example: Monday to Wednesday with only Tuesday missing returns
     * true after two lookups. Once a sync date exists, or when finishDate lies before the start,
     * the result is false.
     */
    public static boolean needSyncronizeAction(Date startDate, Date finishDate) throws DatabaseException {
        try {
            boolean isNeeded = false;
            Date tmpDate;
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if (user == null || user.getLastSyncDate(TaskType.kTaskTypeAction) == null) {
                tmpDate = DateUtil.initDate(startDate);
                while (tmpDate.getTime() <= finishDate.getTime()) {
                    if (needSyncronize(tmpDate, TaskType.kTaskTypeAction)) {
                        isNeeded = true;
                        break;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
            return isNeeded;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * True when SyncInfoEDao has no record for this day and type; every day check in this class
     * goes through here.
     */
    public static boolean needSyncronize(Date currentDate, TaskType type) throws SQLException {
        return  !SyncInfoEDao.isSyncInfoExists(currentDate, type);
    }

    /**
     * Day check for medication records, same as the action form.
     */
    public static boolean needSyncronizeMedication(Date date) throws DatabaseException {
        try {
            return  needSyncronize(date, TaskType.kTaskTypeMedication);
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }

    }

    /**
     * Same day walk as the action form, over medication sync records.
     */
    public static boolean needSyncronizeMedication(Date startDate, Date finishDate) throws DatabaseException {
        try {
            boolean isNeeded = false;
            Date tmpDate;
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if (user == null || user.getLastSyncDate(TaskType.kTaskTypeMedication) == null) {
                tmpDate = DateUtil.initDate(startDate);
                while (tmpDate.getTime() <= finishDate.getTime()) {
                    if (needSyncronize(tmpDate, TaskType.kTaskTypeMedication)) {
                        isNeeded = true;
                        break;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
            return isNeeded;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Decides the first full medication download in syncAllData: true when there is no user row or
     * no medication sync date, without looking at individual days.
     */
    public static boolean needSyncronizeMedication() throws DatabaseException {
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            return user == null || user.getLastSyncDate(TaskType.kTaskTypeMedication) == null;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Day check for nutrition records.
     */
    public static boolean needSyncronizeNutrition(Date date) throws DatabaseException {
        try {
            return needSyncronize(date, TaskType.kTaskTypeNutrition);
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Same day walk as the action form, over nutrition sync records.
     */
    public static boolean needSyncronizeNutrition(Date startDate, Date finishDate) throws DatabaseException {
        try {
            boolean isNeeded = false;
            Date tmpDate;
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if (user == null || user.getLastSyncDate(TaskType.kTaskTypeNutrition) == null) {
                tmpDate = DateUtil.initDate(startDate);
                while (tmpDate.getTime() <= finishDate.getTime()) {
                    if (needSyncronize(tmpDate, TaskType.kTaskTypeNutrition)) {
                        isNeeded = true;
                        break;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
            return isNeeded;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Day check for self-measurement records.
     */
    public static boolean needSyncronizeSelfMeasurement(Date date) throws DatabaseException {
        try {
            return needSyncronize(date, TaskType.kTaskTypeSelfMeasurements);
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Same day walk as the action form, over self-measurement sync records.
     */
    public static boolean needSyncronizeSelfMeasurement(Date startDate, Date finishDate) throws DatabaseException {
        try {
            boolean isNeeded = false;
            Date tmpDate;
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            if (user == null || user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements) == null) {
                tmpDate = DateUtil.initDate(startDate);
                while (tmpDate.getTime() <= finishDate.getTime()) {
                    if (needSyncronize(tmpDate, TaskType.kTaskTypeSelfMeasurements)) {
                        isNeeded = true;
                        break;
                    }
                    tmpDate = DateUtil.addDays(tmpDate, 1);
                }
            }
            return isNeeded;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Decides the first full self-measurement download in syncAllData, like the medication form.
     */
    public static boolean needSyncronizeSelfMeasurement() throws DatabaseException {
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            return user == null || user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements)== null;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * True when there is no user row or no other-tests sync date.
     */
    public static boolean needSyncronizeOtherExaminations() throws DatabaseException {
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            return user == null || user.getLastSyncDate(TaskType.kTaskTypeLabOtherTests)== null;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * True when there is no user row or no recommendation sync date.
     */
    public static boolean needSyncronizeRecomendation() throws DatabaseException {
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            return user == null || user.getLastSyncDate(TaskType.kTaskTypeRecommendation)== null;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * True when there is no user row or no lab analysis sync date.
     */
    public static boolean needSyncronizeLabTests() throws DatabaseException {
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            return user == null || user.getLastSyncDate(TaskType.kTaskTypeLabAnalysis)== null;
        } catch (java.sql.SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Each URL getter picks the entry at the current server type's index from a string-array
     * resource, so every array used here must have an entry for every server type index.
     */
    public static String getServerUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.server_url) [AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url) [AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopCheckProductUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url_check_product) [AppUtils.getAppServerType().getIndex()];
    }

    public static String getShopProductInfoUrl() {
        return HPApplication.getContext().getResources().getStringArray(R.array.shop_url_get_product_info) [AppUtils.getAppServerType().getIndex()];
    }

    /**
     * Uses the same index as the URL getters, so the type name belongs to the same server entry as
     * the URLs.
     */
    public static String getServerType() {
        return HPApplication.getContext().getResources().getStringArray(R.array.server_type) [AppUtils.getAppServerType().getIndex()];

    }

    /**
     * Cancels the notification with the given id through the system NotificationManager.
     */
    public static void CancelNotification (Context ctx, int notifyId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel (notifyId);
    }


    /**
     * Builds the label for the schedule held in HPRuntimeModel: a daily number below 5 picks entry
     * number - 1 of the period array, and a weekly schedule lists its weekdays in order. Returns
     * null when there is no type or for types other than DAILY and WEEKLY.
     */
    public static String getPeriodTitle() {
        ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
        if (type != null) {
            switch (type) {
                case DAILY:
                    if (HPRuntimeModel.getInstance().getDailyNumber() < 5)
                        return HPApplication.getInstance().getResources().getStringArray (R.array.period)[(int)HPRuntimeModel.getInstance().getDailyNumber() - 1];
                case WEEKLY:
                    // The text starts with a space and every day is followed by ", "; the last two
                    // characters are cut, so days a and b give " a, b", while an empty list leaves
                    // only the space and the method returns null.
                    String days = " ";
                    List<WeekDay> list = WeekDay.convertFromLongToList (HPRuntimeModel.getInstance().getWeeklyNumber());
                    sortWeeklyList (list);
                    for (WeekDay item : list) {
                        days += WeekDay.getShortWeekdaysName(item.getDayOfWeek()) + ", ";
                    }
                    if (days.trim().length() != 0)
                        return days.substring(0, days.length() - 2);
                    break;
                default: return null;
            }
        }
        return null;
    }

    /**
     * Copies a program schedule into HPRuntimeModel for createMedicationEntry and getPeriodTitle.
     * A null schedule changes nothing; otherwise the end date is always copied.
     */
    public static void initPeriodicalParams (ProgramScheduleE schedule) {
        if (schedule != null) {
            HPRuntimeModel.getInstance().setEndDate(schedule.getEndDate());
            // DAILY and WEEKLY set their number, the periodic flag and the type; other types leave
            // the previous values. A null type resets to a non-periodic state with both numbers 0.
            if (schedule.getType() != null) {
                switch (schedule.getType()){
                    case DAILY:
                        HPRuntimeModel.getInstance().setDailyNumber(schedule.getPeriod());
                        HPRuntimeModel.getInstance().setPeriodic(true);
                        HPRuntimeModel.getInstance().setPeriodType(ScheduleType.DAILY);
                        break;
                    case WEEKLY:
                        HPRuntimeModel.getInstance().setWeeklyNumber(schedule.getWeekdays());
                        HPRuntimeModel.getInstance().setPeriodic(true);
                        HPRuntimeModel.getInstance().setPeriodType(ScheduleType.WEEKLY);
                        break;
                }
            } else {
                HPRuntimeModel.getInstance().setWeeklyNumber(0L);
                HPRuntimeModel.getInstance().setDailyNumber(0L);
                HPRuntimeModel.getInstance().setPeriodic(false);
                HPRuntimeModel.getInstance().setPeriodType(null);
            }
        }
    }
    /**
     * Sorts in place by ascending getDayOfWeek; elements that are not WeekDay compare as equal.
     */
    private static void sortWeeklyList (List<WeekDay> list) {
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                    if (o1 instanceof WeekDay && o2 instanceof WeekDay) {
                        if (((WeekDay) o1).getDayOfWeek() < ((WeekDay) o2).getDayOfWeek()) return -1;
                        else if (((WeekDay) o1).getDayOfWeek() > ((WeekDay) o2).getDayOfWeek()) return 1;
                    }
                    return 0;
            }
        };
        Collections.sort(list, comparator);
    }

    /**
     * Touch handler that mirrors the finger on the view's pressed state, posting each change to
     * the application handler instead of setting it directly. Only ACTION_DOWN returns true; UP
     * and CANCEL clear the pressed state and, like every other action, return false so the event
     * is not consumed.
     */
    public static boolean onViewClick(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                }
            });

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(false);
                }
            });
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Divides by the density ratio densityDpi / 160: 90 px at 480 dpi is 30 dp.
     */
    public static float convertPixelsToDp(float px){
        Resources resources = HPApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics ();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp: 10 dp at 240 dpi is 15 px.
     */
    public static float convertDpToPixel(float dp) {
        Resources resources = HPApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    /**
     * Default reminder times are stored as five-character hour and minute strings in private
     * preferences.
     */
    public static void initDefaultMedicamentNotifications() {
        savePreference (Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_MORNING, "09:00");
        savePreference (Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_AFTERNOON, "14:00");
        savePreference (Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_EVENING, "19:00");
    }

    /**
     * Restores the default reminder times when the morning time is missing or longer than five
     * characters. All three alarms are cancelled first and set again only when the
     * KEY_DAY_TIME_NOTIFICATION preference is false, so a true value leaves them all cancelled.
     */
    public static void initMedicamentNotifications (Context context) {
        String morning = getPreferenceString (Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_MORNING);
        if (morning == null || morning.length() > 5) {
            initDefaultMedicamentNotifications();
        }
        if (!getPreferenceBoolean(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_NOTIFICATION)) {
            HPModel.getInstance().getMorningNotify().CancelAlarm (context, DayTime.M);
            HPModel.getInstance().getAfternoonNotify().CancelAlarm (context, DayTime.N);
            HPModel.getInstance().getEveningNotify().CancelAlarm (context, DayTime.E);
            initMedicamentMorningNotification (context);
            initMedicamentAfternoonNotification (context);
            initMedicamentEveningNotification (context);
        } else {
            HPModel.getInstance().getMorningNotify().CancelAlarm (context, DayTime.M);
            HPModel.getInstance().getAfternoonNotify().CancelAlarm (context, DayTime.N);
            HPModel.getInstance().getEveningNotify().CancelAlarm (context, DayTime.E);
        }
    }

    /**
     * Schedules the morning alarm from the stored time, the reminder lead, the repeat count and
     * the repeat interval; when the receiver or the time string is missing nothing is scheduled.
     */
    public static void initMedicamentMorningNotification (Context context) {
        MedicamentNotificationBrodcastReciver morningNotify = HPModel.getInstance().getMorningNotify ();
        String morningTimeS = getPreferenceString (Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING);
        Log.i ("init medicament notify", morningTimeS);
        if (morningNotify != null && morningTimeS != null) {
            Calendar cal = initDateForNotify (DateUtil.getDate4Reminder(morningTimeS),
                    initMedicamentReminderTime (context, Constants.KEY_DAY_TIME_REMINDER), getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT),
                    initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT));
            morningNotify.SetAlarm(context, cal, DayTime.M);
        }
    }
    /**
     * Afternoon counterpart of the morning alarm, tagged DayTime.N.
     */
    public static void initMedicamentAfternoonNotification (Context context) {

        MedicamentNotificationBrodcastReciver afternoonNotify = HPModel.getInstance().getAfternoonNotify();
        String afternoonTimeS = getPreferenceString (Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_AFTERNOON);
        Log.i ("init medicament notify", afternoonTimeS);
        if (afternoonNotify != null && afternoonTimeS != null)	{
            Calendar cal = initDateForNotify (DateUtil.getDate4Reminder(afternoonTimeS),
                    initMedicamentReminderTime (context, Constants.KEY_DAY_TIME_REMINDER), getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT),
                    initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT));
            afternoonNotify.SetAlarm(context, cal, DayTime.N);
        }
    }
    /**
     * Evening counterpart of the morning alarm, tagged DayTime.E.
     */
    public static void initMedicamentEveningNotification (Context context) {

        MedicamentNotificationBrodcastReciver eveningNotify = HPModel.getInstance ().getEveningNotify ();
        String eveningTimeS = getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_EVENING);
        Log.i("init medicament notify", eveningTimeS);
        if (eveningNotify != null && eveningTimeS != null) {
            Calendar cal =  initDateForNotify (DateUtil.getDate4Reminder(eveningTimeS),
                    initMedicamentReminderTime (context, Constants.KEY_DAY_TIME_REMINDER),
                    getPreferenceInt (Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT),
                    initMedicamentReminderTime(context, Constants.KEY_DAY_TIME_REMINDER_REPEAT));
            eveningNotify.SetAlarm(context, cal, DayTime.E);
        }
    }
    /**
     * Maps the stored integer through DayTimeReminderType to a number of seconds, which
     * initDateForNotify splits into hours and minutes.
     */
    public static int initMedicamentReminderTime(Context context, String key) {
        int reminder = getPreferenceInt (Context.MODE_MULTI_PROCESS, key);
        return DayTimeReminderType.getDayTimeReminderType(reminder).getValue();
    }


    /**
     * Returns the next alarm for a daily reminder at the clock time of baseDate, fired
     * reminderTime seconds early, with up to repeatCount further slots every repeatTime seconds.
     * If today's first reminder has not passed it is used; otherwise the first later slot whose
     * reminder is still ahead is taken, and if none is left the alarm moves to tomorrow at the
     * base time less the lead.
     */
    public static Calendar initDateForNotify (Date baseDate, int reminderTime, int repeatCount, int repeatTime) {
        // Seconds are split into whole hours and remaining minutes: 5400 gives 1 hour and 30
        // minutes, and leftover seconds are dropped.
        int reminderHours  =  reminderTime / 3600;
        int reminderMinutes = (reminderTime - reminderHours * 3600) / 60;
        int repeatHours  =  repeatTime / 3600;
        int repeatMinutes = (repeatTime - repeatHours * 3600) / 60;
        Calendar date = Calendar.getInstance();
        date.setTime(baseDate);
        Calendar cal = Calendar.getInstance();
        int addDay = 0;
        // Example with no lead, repeat 3600, two repeats and base 14:00: at 13:00 this test fails,
        // addDay stays 0 and the alarm is today at 14:00.
        if ((cal.get(Calendar.HOUR_OF_DAY) > date.get(Calendar.HOUR_OF_DAY) - reminderHours) ||
                (cal.get(Calendar.HOUR_OF_DAY) == date.get(Calendar.HOUR_OF_DAY) - reminderHours &&
                        cal.get(Calendar.MINUTE) >= date.get(Calendar.MINUTE) - reminderMinutes)) {
            if (repeatCount > 0) {
                Calendar notifyDate = Calendar.getInstance();
                notifyDate.setTime(baseDate);
                // Each step moves the slot one repeat interval later until one is still ahead: at
                // 14:30 the 14:00 slot has passed, so it becomes 15:00, which is taken.
                for (int i = 0; i < repeatCount; ++i) {
                    if (cal.get(Calendar.HOUR_OF_DAY) > notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours ||
                            (cal.get(Calendar.HOUR_OF_DAY) == notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours &&
                                    cal.get(Calendar.MINUTE) >= notifyDate.get(Calendar.MINUTE) - reminderMinutes)) {
                        notifyDate.add(Calendar.HOUR_OF_DAY, repeatHours);
                        notifyDate.add(Calendar.MINUTE, repeatMinutes);
                    } else {
                        date = notifyDate;
                        break;
                    }
                }
                // The slot left after the last step is checked once more: at 20:00 the 15:00 slot
                // has passed and the loop ends at 16:00, which has passed too, so addDay becomes 1
                // and date keeps the base 14:00, giving tomorrow 14:00.
                if (cal.get(Calendar.HOUR_OF_DAY) > notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours ||
                        (cal.get(Calendar.HOUR_OF_DAY) == notifyDate.get(Calendar.HOUR_OF_DAY) - reminderHours &&
                                cal.get(Calendar.MINUTE) >= notifyDate.get(Calendar.MINUTE) - reminderMinutes)) {
                    addDay = 1;
                } else {
                    date = notifyDate;
                }
            }
            else {
                // Without repeats a passed reminder always moves to the next day.
                addDay = 1;
            }
        }
        // The date comes from now plus addDay and only hour and minute from the chosen slot;
        // subtracting the lead afterwards lets Calendar roll back across the hour or day, and
        // seconds are zeroed.
        cal.add(Calendar.DATE, addDay);
        cal.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, date.get(Calendar.MINUTE));
        cal.add(Calendar.HOUR_OF_DAY, -reminderHours);
        cal.add(Calendar.MINUTE, -reminderMinutes);
        cal.set(Calendar.SECOND, 0);
        Log.i("set Notification time", cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + " " + cal.get(Calendar.MINUTE) + " " + cal.get(Calendar.SECOND));
        return cal;
    }

    /**
     * Drops a trailing ".0" or "." from a number string: "12.0" and "12." both give "12". The
     * value must not be null.
     */
    public static String correctNumberValue(String value) {
        if (value.endsWith(".0")) {
            value = value.replace(".0", "");
        } else if (value.endsWith(".")) {
            value =  value.replace(".", "");
        }
        return  value;
    }

    /**
     * Turns the rows of the lab test form into user lab analysis records and saves them in one
     * merge. New records take their date from HPRuntimeModel's selected lab analysis date while
     * stored ones are looked up by selectDate, so both are expected to be the same day.
     */
    public static void createOrUpdateUserLabAnalysis(List<LabTestDataForAddOrEdit> labTests, Date selectDate) {
        UserLabAnalysisE userLabAnalysis = null;
        List<UserLabAnalysisE> userLabAnalysisList = new ArrayList<UserLabAnalysisE>();
        for (LabTestDataForAddOrEdit test: labTests) {
            // An enabled row with a non-empty value makes a new record, an empty string flags the
            // stored record for that day as deleted, and a null value with a qualitative choice
            // makes a record from that choice; a null value without a choice adds nothing.
            if (test.isEnable()) {
                if (test.getValue() != null && test.getValue().length() > 0) {
                    userLabAnalysisList.add(createOrUpdateUserLabAnalysis(test.getAnalysisLoc().getAnalysis(), test.getValue(), null, test.isNumeric(), test.getDeleteFlag()));
                }
                else if (test.getValue() != null && test.getValue().length() == 0) {
                    try {
                        userLabAnalysis = UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(test.getAnalysisLoc().getAnalysis().getAnalysisId(), selectDate);
                        if (userLabAnalysis != null) {
                            userLabAnalysis.setDeleteFlag(true);
                            userLabAnalysisList.add(userLabAnalysis);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                else if (test.getValueQL() != null) {
                    userLabAnalysisList.add(createOrUpdateUserLabAnalysis(test.getAnalysisLoc().getAnalysis(), null, test.getValueQL(), test.isNumeric(), test.getDeleteFlag()));
                }
            } else {
                // A disabled row adds its stored record for the day unchanged, looked up by the
                // loc's uid, so it is only marked NOT_SYNC again.
                try {
                    userLabAnalysis = UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate (test.getAnalysisLoc().getuId(), selectDate);
                    if (userLabAnalysis != null) {
                        userLabAnalysisList.add(userLabAnalysis);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Every collected record is marked NOT_SYNC before the merge; an SQL error in a lookup
            // skips only that row, and one in the merge is only printed.
            for (UserLabAnalysisE item: userLabAnalysisList) {
                item.setSyncStatus(SyncStatus.NOT_SYNC);
            }
            UserLabAnalysisEDao.mergeCollection(userLabAnalysisList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new record for the current user and the selected lab date. A non-deleted record
     * gets the typed value, parsed with Double.parseDouble when numeric, or the marker and alias
     * of the chosen value; quantitative (QN) analyses also get a reference group from
     * selectLAGroup. A failed user lookup leaves the user null.
     */
    private static UserLabAnalysisE createOrUpdateUserLabAnalysis(LabAnalysisE analysis, String value, LabAnalysisValueE analysisValue, boolean isNumeric, boolean deleteFlag) {
        UserLabAnalysisE userLabAnalysis = new UserLabAnalysisE();
        UserE user = null;
        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        userLabAnalysis.setAnalysis(analysis);
        userLabAnalysis.setDate(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
        userLabAnalysis.setUser(user);
        userLabAnalysis.setDeleteFlag(deleteFlag);
        if (!deleteFlag) {
            if (value != null) {
                if (isNumeric) {
                    userLabAnalysis.setNumValue(Double.parseDouble(value));
                } else {
                    userLabAnalysis.setStrValue(value);
                }
            } else if (analysisValue != null) {
                userLabAnalysis.setMarker(analysisValue.getMarker());
                userLabAnalysis.setStrValue(analysisValue.getAlias());
            }
            if (analysis.getAnalysisType().equals(LabAnalysisType.QN)) userLabAnalysis.setGroup(selectLAGroup(user, userLabAnalysis));
        }
        return userLabAnalysis;
    }

    /**
     * Picks the reference group for a user and analysis, returning the first group in list order
     * that matches: a BOTH group whose age range fits, a group of the user's gender without age
     * limits, or one of the user's gender whose two limits both exist and fit. GenderType.F maps
     * to Gender.F and every other value to Gender.M, and a group with only one limit never
     * matches.
     */
    public static LabAnalysisGroupE selectLAGroup(UserE user, UserLabAnalysisE userLabAnalysis) {
        GenderType userGender = user.getGender();
        LabAnalysisGroupE defGroup = null;
        List<LabAnalysisGroupE> groups = null;
        try {
            groups = LabAnalysisGroupEDao.getLAGByAnalysis(userLabAnalysis.getAnalysis());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (groups != null && userGender != null) {
            for (LabAnalysisGroupE group: groups) {
                Gender gender = group.getGender();
                // A group with no gender and group id -1 is kept as the fallback; without one, or
                // when the user has no gender, the first group is returned, and null when the
                // analysis has no groups.
                if (group.getGender() == null && group.getGroupId() == -1) {
                    defGroup = group;
                }
                if (gender != null) {
                    if (gender.equals(Gender.BOTH)) {
                        group = getGroupIdByAge(group, user, userLabAnalysis.getDate());
                        if (group != null)	 return group;
                    } else if ((userGender.equals(GenderType.F) ? Gender.F.equals(gender) : Gender.M.equals(gender)) && group.getLowAgeLimit() == null && group.getHighAgeLimit() == null) {
                        return group;
                    } else if ((userGender.equals(GenderType.F) ? Gender.F.equals(gender) : Gender.M.equals(gender)) && group.getLowAgeLimit() != null && group.getHighAgeLimit() != null) {
                        group = getGroupIdByAge(group, user, userLabAnalysis.getDate());
                        if (group != null)	return group;
                    }
                }
            }
        }
        if (defGroup == null && groups != null && groups.size() > 0) {
            defGroup = groups.get(0);
        }
        return defGroup;
    }

    /**
     * Returns the group when the user's age on selectedDate fits its limits, else null. YEAR
     * limits are inclusive years. MONTH limits are compared with months under one year, and
     * otherwise with whole years against the limits divided by 12 with integer division: limits 6
     * to 36 months give 0 to 3, so a two-year-old matches. Other units return null.
     */
    private static LabAnalysisGroupE getGroupIdByAge(LabAnalysisGroupE group, UserE user, Date selectedDate) {
        Integer clientAge = getAge(user.getBirthdate(), selectedDate);
        PeriodUnit unit = group.getPeriodUnit();
        Integer lowAgeLimit = group.getLowAgeLimit();
        Integer highAgeLimit =  group.getHighAgeLimit();
        switch (unit) {

            case YEAR:
                if ((clientAge >= lowAgeLimit) && (clientAge <= highAgeLimit)) {
                    return group;
                }
                break;
            case MONTH:
                // Under one year the month count is the MONTH field of a Calendar set to the
                // milliseconds between now and the birth date, counted from the epoch; MONTH is
                // zero-based, so about 100 days gives 3.
                if (clientAge == 0) {
                    Calendar calBirthday = Calendar.getInstance();
                    calBirthday.setTime(user.getBirthdate());
                    Calendar calToday = Calendar.getInstance();
                    Calendar result = Calendar.getInstance();
                    result.setTimeInMillis(calToday.getTimeInMillis()-calBirthday.getTimeInMillis());
                    Integer monthCount = result.get(Calendar.MONTH);
                    if ((monthCount >= lowAgeLimit) && (monthCount <= highAgeLimit)) {
                        return group;
                    }
                    break;
                } else if ((clientAge >= (lowAgeLimit / 12)) && (clientAge <= (highAgeLimit / 12))) {
                    return group;
                }
                break;
        }
        return null;
    }

    /**
     * Whole years between dateOfBirth and selectedDate, using the current date when the birth date
     * is later than selectedDate. The year difference drops by one when the birth day of year is
     * more than three days past the selected one or the birth month is later, or in the same month
     * when the birth day of month is later. Example: a difference of 30 with birth day 200 and
     * selected day 150 gives 29.
     */
    public static int getAge(Date dateOfBirth, Date selectedDate) {
        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(dateOfBirth);
        if (birthDate.after(selected)) {
            selected = Calendar.getInstance();
        }
        int age = selected.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        if ((birthDate.get(Calendar.DAY_OF_YEAR) - selected.get(Calendar.DAY_OF_YEAR) > 3) || (birthDate.get(Calendar.MONTH) > selected.get(Calendar.MONTH))) {
            age--;
        } else if ((birthDate.get(Calendar.MONTH) == selected.get(Calendar.MONTH)) && (birthDate.get(Calendar.DAY_OF_MONTH) > selected.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Hides the soft keyboard through the window token of the focused view with HIDE_NOT_ALWAYS;
     * without a focused view or token nothing happens.
     */
    public static void  hiddenKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null && activity != null && activity.getCurrentFocus() != null &&
                activity.getCurrentFocus().getWindowToken() != null)
            inputManager.hideSoftInputFromWindow((null == activity.getCurrentFocus()) ? null
                    : activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Saves an other-examination entry as active, adds its file rows and stores the entry again
     * with the files attached. The entry is inserted first so the file rows can refer to it; an
     * SQL error is only printed and can leave the entry saved without files.
     */
    public static void createOteherExamination(OtherExaminationEntryE OTEntry, List<OtherExaminationBitmap> images) {
        OTEntry.setIsActive(true);
        try {
            OtherExaminationEntryEDao.addOtherExaminationEntry(OTEntry);
            OTEntry.setFiles(createOteherExaminationFiles(OTEntry, images, false));
            OtherExaminationEntryEDao.update(OTEntry, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an examination's image list: active images with a path and no id become new active
     * file rows, inactive ones are removed or deactivated. Returns only the newly created rows, or
     * null after an SQL error, which also stops the loop.
     */
    public static List<OtherExaminationFileE> createOteherExaminationFiles(OtherExaminationEntryE OTEntry, List<OtherExaminationBitmap> images, boolean isUpdate) {
        List<OtherExaminationFileE> files = new ArrayList<OtherExaminationFileE>();
        try {
            for (OtherExaminationBitmap bitmap: images) {
                if (bitmap.isActive()) {
                    // The file name is the text after the last "/": "/x/y/img.jpg" gives
                    // "img.jpg", while a path without "/", with it only at the start, or ending in
                    // it is skipped.
                    if (bitmap.getImagePath() != null && bitmap.getId() == null) {
                        int index = bitmap.getImagePath().lastIndexOf("/");
                        if (index > 0 && bitmap.getImagePath().length() > index + 1) {
                            OtherExaminationFileE file = new OtherExaminationFileE();
                            file.setName(bitmap.getImagePath().substring(index + 1));
                            file.setEntry(OTEntry);
                            file.setIsActive(true);
                            OtherExaminationFileEDao.addOtherExaminationFile(file);
                            files.add(file);
                        }
                    }
                } else {
                    // A stored row that never got a server file id is deleted outright; one that
                    // has an id is marked inactive and kept.
                    if (bitmap.getId() != null) {
                        OtherExaminationFileE file = OtherExaminationFileEDao.getOtherExaminationFileById(bitmap.getId());
                        if (file != null && file.getFileId() == null) {
                            OtherExaminationFileEDao.delete(file);
                        } else if (file != null) {
                            file.setIsActive(false);
                            OtherExaminationFileEDao.update(file);
                        }
                    }
                    // The image file on disk is deleted only when isExistFilesFindByFileName finds
                    // no row with that name, so a name still used elsewhere keeps its file.
                    if (bitmap.getFileName() != null && !OtherExaminationFileEDao.isExistFilesFindByFileName(bitmap.getFileName())) {
                        ImageManager.getInstance().deleteFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + bitmap.getFileName());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            files = null;
        }
        return  files;
    }

    /**
     * Base64-decodes the UTF-16 bytes of data, which Java prefixes with a byte-order mark, and
     * builds the result with the platform default charset; returns null if UTF-16 were not
     * supported.
     */
    public static String decode (String data) {
        String decodeData = null;
        try {
            byte[] byteArray = data.getBytes("UTF-16");
            decodeData =  new String(Base64.decode(byteArray, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeData;
    }

    /**
     * Base64-encodes the UTF-16 bytes of data, including the byte-order mark Java writes for
     * "UTF-16"; Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
     */
    public static String encode (String data) {
        String encodeData = null;
        try {
            byte[] byteArray = data.getBytes("UTF-16");
            encodeData =  new String(Base64.encode(byteArray, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    /**
     * With a stored language position above 0, applies that language as the JVM default and to the
     * application resources and returns it. Otherwise returns the current default and saves its
     * position, so later calls take the first branch when that number is above 0.
     */
    public static Locale getLocale (){
        Locale locale;
        int position = getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE);
        if (position > 0){
            LocaleType localeType = LocaleType.getLocaleType (position);
            locale = new Locale (localeType.getLanguage());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            HPApplication.getContext ().getResources().updateConfiguration (config, HPApplication.getContext ().getResources ().getDisplayMetrics());

        }else {
            locale = Locale.getDefault();
            saveLocalePreferences(locale);
        }
        return locale;
    }


    /**
     * Stores the LocaleType number matching the locale's language code.
     */
    private static void saveLocalePreferences (Locale locale) {
        LocaleType localeType = LocaleType.getLocaleType (locale.getLanguage ());
        savePreference (Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, localeType.getNum());
    }

    /**
     * Shows a translucent, title-less dialog with the scales-not-found message over the activity
     * and dismisses it after 5000 ms through a handler on the activity's main looper; touching
     * outside or pressing back closes it earlier. A null activity shows nothing.
     */
    public static void showErrorToast (Activity act) {
        if (act != null) {
            final Dialog dialog = new Dialog (act, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView (R.layout.section_custom_toast);
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText (R.string.devices_settings_scales_not_found);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            Handler h = new Handler (act.getMainLooper());
            // The Runnable will be executed after the given delay time
            h.postDelayed(new Runnable(){
                public void run(){
                    if(dialog != null)
                        dialog.dismiss();
                }
            }, 5000);
        }
    }
}
