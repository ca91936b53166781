/*
 * Maps the locally stored user onto the ORMLite table "user". It holds identity and role from the
 * authentication token, profile data (gender, height, weight, birthdate, sport activity),
 * counters, card data strings and one last-sync date per task category. The token constructor and
 * initFromToken fill the object from a TokenAuthenticationTO, and initFromToken also takes the
 * profile fields. update copies editable values from another UserE into this instance while
 * leaving its key and sync state alone. getLastSyncDate picks the stored sync date that matches a
 * TaskType.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.SportActivityType;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.UserType;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Collection;
import java.util.Date;

/**
 * Each instance is one row of the "user" table, and ORMLite reads and writes the annotated private
 * fields directly.
 */
@DatabaseTable (tableName = UserE.TABLE_NAME)
public class UserE {

    // Column names bound by the annotations below. Java field names and column names differ in
    // places; for example, allSelfMeasurementsSyncDate is stored in the column "allSMSyncDate".
    public static final String FIELD_ID             = "id";
    public static final String FIELD_NAME           = "name";
    public static final String FIELD_UID            = "uid";
    public static final String FIELD_EXPERT_ID      = "expertId";
    public static final String FIELD_TYPE           = "type";
    public static final String FIELD_EMAIL          = "email";
    public static final String FIELD_USERNAME       = "username";
    public static final String FIELD_PASSWORD       = "password";
    public static final String FIELD_USER_VOICE_SSO = "uservoiceSSO";
    public static final String FIELD_CLIENT_CARD_DATA            = "clientCardData";
    public static final String FIELD_EXPERT_CARD_DATA            = "expertCardData";
    public static final String FIELD_LAST_ACTUAL_UPDATE_MOMENT   = "lastActualUpdateMoment";
    public static final String FIELD_WORK_WITH_EXPERT            = "workWithExpert";

    // Column names for the per-category sync dates and for the flag marking self-measurement
    // metadata as loaded.
    public static final String FIELD_ALL_ACTIONS_SYNC_DATE          = "allActionsSyncDate";
    public static final String FIELD_ALL_MEDICAMENTS_SYNC_UPDATE    = "allMedicamentsSyncDate";
    public static final String FIELD_ALL_MEAL_TASKS_SYNC_DATE       = "allMealTasksSyncDate";
    public static final String FIELD_ALL_RECOMMENDATIONS_SYNC_DATE  = "allRecommendationsSyncDate";
    public static final String FIELD_ALL_SELF_MEASUREMENTS_SYNC_DATE= "allSMSyncDate";
    public static final String FIELD_ALL_OTHER_EXAMINATIONS_SYNC_DATE= "allOtherExaminationsSyncDate";
    public static final String FIELD_ALL_LAB_ANALYSIS_SYNC_DATE     = "allLabAnalysisSyncDate";
    public static final String FIELD_ALL_NUTRITIONS_SYNC_UPDATE     = "allNutritionsSyncDate";
    public static final String FIELD_IS_SELF_MEASUREMENT_METADATA_LOADED = "isSMMetadataLoaded";

    // Column names for the counters, the tab limit, the changes-window and reminder dates, the
    // profile-sent flag and the profile values.
    public static final String FIELD_MESSAGES_COUNT         = "messagesCount";
    public static final String FIELD_CHANGES_COUNT          = "changesCount";
    public static final String FIELD_MAX_TABS               = "maxTabCount";
    public static final String FIELD_FROM_CHANGES_DATE      = "fromChangesDate";
    public static final String FIELD_LAST_REMINDER_DATE     = "lastReminderDate";
    public static final String FIELD_LAST_SMART_LOADING_DATE= "lastSmartLoadingDate";
    public static final String FIELD_IS_PROFILE_SENDED      = "isProfileSended";
    public static final String FIELD_GENDER      = "gender";
    public static final String FIELD_HEIGHT      = "height";
    public static final String FIELD_WEIGHT      = "weight";
    public static final String FIELD_BIRTHDATE   = "birthdate";
    public static final String FIELD_SPORT_ACTIVITY   = "sportActivity";

    public static final String TABLE_NAME    = "user";

    // Local primary key generated on insert. It is separate from uid, which carries the user id
    // taken from the token.
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_NAME)
    private String name;
    @DatabaseField(columnName = FIELD_UID)
    private Long uid;
    @DatabaseField(columnName = FIELD_EXPERT_ID)
    private Long expertId;
    // Lazy ORMLite collection. With eager=false, the ModuleE rows that reference this user are
    // fetched when the collection is iterated, not when the user is loaded.
    @ForeignCollectionField(eager = false)
    private Collection<ModuleE> modules;

    // Stored as the enum constant's name (ENUM_STRING), so renaming a UserType constant stops
    // existing rows from reading back.
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private UserType type;
    // Boxed Longs, so these stay null until a setter assigns them; no constructor or update call
    // fills them.
    @DatabaseField(columnName = FIELD_MESSAGES_COUNT)
    private Long messagesCount;
    @DatabaseField(columnName = FIELD_CHANGES_COUNT)
    private Long changesCount;
    @DatabaseField(columnName = FIELD_MAX_TABS)
    private Long maxTabCount;

    // Credentials come from the username/password constructor. update overwrites both from the
    // other user, and initFromToken sets only username.
    @DatabaseField(columnName = FIELD_EMAIL)
    private String email;
    @DatabaseField(columnName = FIELD_USERNAME)
    private String username;
    @DatabaseField(columnName = FIELD_PASSWORD)
    private String password;

    @DatabaseField(columnName = FIELD_GENDER)
    private GenderType gender;

    @DatabaseField(columnName = FIELD_SPORT_ACTIVITY)
    private SportActivityType sportActivity;

    // Boxed Doubles, null until set by initFromToken, update or their setters.
    @DatabaseField(columnName = FIELD_HEIGHT)
    private Double height;

    @DatabaseField(columnName = FIELD_WEIGHT)
    private Double weight;

    // DATE_STRING stores the date as formatted text rather than as a numeric timestamp; every Date
    // column from here on uses the same type.
    @DatabaseField(columnName = FIELD_BIRTHDATE, dataType = DataType.DATE_STRING)
    private Date birthdate;

    // The SSO string comes from the token's uvSso. The two card data strings are filled only
    // through their setters or by update.
    @DatabaseField(columnName = FIELD_USER_VOICE_SSO)
    private String uservoiceSSO;
    @DatabaseField(columnName = FIELD_CLIENT_CARD_DATA)
    private String clientCardData;
    @DatabaseField(columnName = FIELD_EXPERT_CARD_DATA)
    private String expertCardData;

    // These three dates change only through their setters; neither the constructors, initFromToken
    // nor update touch them.
    @DatabaseField(columnName = FIELD_LAST_ACTUAL_UPDATE_MOMENT, dataType = DataType.DATE_STRING)
    private Date lastActualUpdateMoment;
    @DatabaseField(columnName = FIELD_FROM_CHANGES_DATE, dataType = DataType.DATE_STRING)
    private Date fromChangesDate;
    @DatabaseField(columnName = FIELD_LAST_REMINDER_DATE, dataType = DataType.DATE_STRING)
    private Date lastReminderDate;

    // One last-sync date per task category, read by getLastSyncDate and written only through the
    // matching setters.
    @DatabaseField(columnName = FIELD_ALL_ACTIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allActionsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_MEDICAMENTS_SYNC_UPDATE, dataType = DataType.DATE_STRING)
    private Date allMedicamentsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_MEAL_TASKS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allMealTasksSyncDate;
    @DatabaseField(columnName = FIELD_ALL_NUTRITIONS_SYNC_UPDATE, dataType = DataType.DATE_STRING)
    private Date allNutritionsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_RECOMMENDATIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allRecommendationsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_SELF_MEASUREMENTS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allSelfMeasurementsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_OTHER_EXAMINATIONS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allOtherExaminationsSyncDate;
    @DatabaseField(columnName = FIELD_ALL_LAB_ANALYSIS_SYNC_DATE, dataType = DataType.DATE_STRING)
    private Date allLabAnalysisSyncDate;

    // Primitive flags default to false on a new object and are stored as boolean columns.
    @DatabaseField(columnName = FIELD_IS_SELF_MEASUREMENT_METADATA_LOADED, dataType = DataType.BOOLEAN)
    private boolean isSelfMeasurementMetadataLoaded;
    @DatabaseField(columnName = FIELD_WORK_WITH_EXPERT, dataType = DataType.BOOLEAN)
    private boolean workWithExpert;
    // Left out of the constructors, initFromToken and update, so only setIsProfileSended changes
    // it.
    @DatabaseField(columnName = FIELD_IS_PROFILE_SENDED, dataType = DataType.BOOLEAN)
    private boolean isProfileSended;


    // Builds a user from the token's identity fields only: uid, expert id, type, display name, SSO
    // string and expert flag. Profile fields stay null, and a null token gives an empty user;
    // initFromToken covers the fuller set.
    public UserE(TokenAuthenticationTO token){
        super();
        if (token != null) {
            this.setUid(token.getUserId());
            this.setExpertId(token.getExpertId());
            this.setType(token.getUserType());
            this.setName(token.getDisplayName());
            this.setUservoiceSSO(token.getUvSso());
            this.setWorkWithExpert(token.isWorkWithExpert());
        }
    }

    // Holds just the credentials, so uid, name and every other field remain unset.
    public UserE(String username, String password){
        super();
        this.username = username;
        this.password = password;
    }

    // Creates a user known only by uid and name.
    public UserE(Long uid, String name){
        super();
        this.uid = uid;
        this.name = name;
    }

    // Fills the same six identity fields as the token constructor, plus gender, height, weight,
    // email, username, sport activity and birthdate. A null token leaves the object unchanged. id,
    // counters and sync dates are not touched, so a stored row keeps its key and sync state.
    public void initFromToken(TokenAuthenticationTO token){
        if (token != null) {
            this.setUid(token.getUserId());
            this.setExpertId(token.getExpertId());
            this.setType(token.getUserType());
            this.setName(token.getDisplayName());
            this.setUservoiceSSO(token.getUvSso());
            this.setWorkWithExpert(token.isWorkWithExpert());
            this.setGender(token.getGender());
            this.setHeight(token.getHeight());
            this.setWeight(token.getWeight());
            this.setEmail(token.getEmail());
            this.setUsername(token.getUsername());
            // A missing activity is passed as 0 to getSportActivityType; a present one is narrowed
            // with intValue, so a value of 2 becomes the int 2.
            this.setSportActivity(SportActivityType.getSportActivityType(token.getActivity() != null ? token.getActivity().intValue() : 0));
            // A null birth date stays null instead of going through DateUtil.initDate.
            Date date = (token.getBirthDate() != null) ? DateUtil.initDate(token.getBirthDate()) : null;
            this.setBirthdate(date);
        }
    }

    // Required by ORMLite, which creates an empty instance before setting columns from a row.
    public UserE() {}

    // Copies email, profile data, expert id, type, name, username, password, SSO string, expert
    // flag and both card data strings from updatedUser, nulls included. Not copied are id, uid,
    // modules, counters, all sync and reminder dates, lastActualUpdateMoment and the profile-sent
    // and metadata-loaded flags, so this object keeps its database identity and local sync state.
    // updatedUser must not be null, since every line dereferences it.
    public void update(UserE updatedUser){
        this.setEmail(updatedUser.getEmail());
        this.setGender(updatedUser.getGender());
        this.setSportActivity(updatedUser.getSportActivity());
        this.setHeight(updatedUser.getHeight());
        this.setWeight(updatedUser.getWeight());
        this.setBirthdate(updatedUser.getBirthdate());
        this.setExpertId(updatedUser.getExpertId());
        this.setType(updatedUser.getType());
        this.setName(updatedUser.getName());
        this.setUsername(updatedUser.getUsername());
        this.setPassword(updatedUser.getPassword());
        this.setUservoiceSSO(updatedUser.getUservoiceSSO());
        this.setWorkWithExpert(updatedUser.getWorkWithExpert());
        this.setClientCardData(updatedUser.getClientCardData());
        this.setExpertCardData(updatedUser.getExpertCardData());
    }

    // Returns the stored sync date for the category; for example, kTaskTypeLabOtherTests reads
    // allOtherExaminationsSyncDate. A TaskType without a case here returns null, as does a
    // category whose date was never set. A null taskType throws NullPointerException, because the
    // switch dereferences it.
    public Date getLastSyncDate(TaskType taskType) {
        switch (taskType) {
            case kTaskTypeAction:
                return getAllActionsSyncDate();
            case kTaskTypeMedication:
                return getAllMedicamentsSyncDate();
            case kTaskTypeNutrition:
                return getAllNutritionsSyncDate();
            case kTaskTypeRecommendation:
                return getAllRecommendationsSyncDate();
            case kTaskTypeSelfMeasurements:
                return getAllSelfMeasurementsSyncDate();
            case kTaskTypeLabOtherTests:
                return getAllOtherExaminationsSyncDate();
            case kTaskTypeLabAnalysis:
                return getAllLabAnalysisSyncDate();
        }
        return null;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getExpertId() {
        return expertId;
    }

    public void setExpertId(Long expertId) {
        this.expertId = expertId;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getExpertCardData() {
        return expertCardData;
    }

    public void setExpertCardData(String expertCardData) {
        this.expertCardData = expertCardData;
    }

    public Date getLastReminderDate() {
        return lastReminderDate;
    }

    public void setLastReminderDate(Date lastReminderDate) {
        this.lastReminderDate = lastReminderDate;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientCardData() {
        return clientCardData;
    }

    public void setClientCardData(String clientCardData) {
        this.clientCardData = clientCardData;
    }

    public String getUservoiceSSO() {
        return uservoiceSSO;
    }

    public void setUservoiceSSO(String uservoiceSSO) {
        this.uservoiceSSO = uservoiceSSO;
    }

    public Date getLastActualUpdateMoment() {
        return lastActualUpdateMoment;
    }

    public void setLastActualUpdateMoment(Date lastActualUpdateMoment) {
        this.lastActualUpdateMoment = lastActualUpdateMoment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getWorkWithExpert() {
        return workWithExpert;
    }

    public void setWorkWithExpert(boolean workWithExpert) {
        this.workWithExpert = workWithExpert;
    }

    public boolean getIsProfileSended() {
        return isProfileSended;
    }

    public void setIsProfileSended(boolean isProfileSended) {
        this.isProfileSended = isProfileSended;
    }

    // Returns the lazy collection ORMLite attached, so iterating it may run a database query.
    public Collection<ModuleE> getModules() {
        return modules;
    }

    public void setModules(Collection<ModuleE> modules) {
        this.modules = modules;
    }

    public boolean isSelfMeasurementMetadataLoaded() { return isSelfMeasurementMetadataLoaded; }

    public void setSelfMeasurementMetadataLoaded(boolean isSelfMeasurementMetadataLoaded) {
        this.isSelfMeasurementMetadataLoaded = isSelfMeasurementMetadataLoaded;
    }

    public Date getAllActionsSyncDate() { return allActionsSyncDate; }

    public void setAllActionsSyncDate(Date allActionsSyncDate) {
        this.allActionsSyncDate = allActionsSyncDate;
    }

    public Date getAllMedicamentsSyncDate() {
        return allMedicamentsSyncDate;
    }

    public void setAllMedicamentsSyncDate(Date allMedicamentsSyncDate) {
        this.allMedicamentsSyncDate = allMedicamentsSyncDate;
    }

    public Date getAllMealTasksSyncDate() { return allMealTasksSyncDate; }

    public void setAllMealTasksSyncDate(Date allMealTasksSyncDate) {
        this.allMealTasksSyncDate = allMealTasksSyncDate;
    }

    public Date getAllRecommendationsSyncDate() { return allRecommendationsSyncDate; }

    public void setAllRecommendationsSyncDate(Date allRecommendationsSyncDate) {
        this.allRecommendationsSyncDate = allRecommendationsSyncDate;
    }

    public Date getAllSelfMeasurementsSyncDate() {
        return allSelfMeasurementsSyncDate;
    }

    public void setAllSelfMeasurementsSyncDate(Date allSelfMeasurementsSyncDate) {
        this.allSelfMeasurementsSyncDate = allSelfMeasurementsSyncDate;
    }

    public Date getAllOtherExaminationsSyncDate() { return allOtherExaminationsSyncDate; }

    public void setAllOtherExaminationsSyncDate(Date allOtherExaminationsSyncDate) {
        this.allOtherExaminationsSyncDate = allOtherExaminationsSyncDate;
    }

    public Date getAllLabAnalysisSyncDate() { return allLabAnalysisSyncDate; }

    public void setAllLabAnalysisSyncDate(Date allLabAnalysisSyncDate) {
        this.allLabAnalysisSyncDate = allLabAnalysisSyncDate;
    }

    public Date getAllNutritionsSyncDate() {
        return allNutritionsSyncDate;
    }

    public void setAllNutritionsSyncDate(Date allNutritionsSyncDate) {
        this.allNutritionsSyncDate = allNutritionsSyncDate;
    }

    public Long getMaxTabCount() {
        return maxTabCount;
    }

    public void setMaxTabCount(Long maxTabCount) {
        this.maxTabCount = maxTabCount;
    }

    public Long getChangesCount() {
        return changesCount;
    }

    public void setChangesCount(Long changesCount) {
        this.changesCount = changesCount;
    }

    public Long getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(Long messagesCount) {
        this.messagesCount = messagesCount;
    }

    public Date getFromChangesDate() {
        return fromChangesDate;
    }

    public void setFromChangesDate(Date fromChangesDate) {
        this.fromChangesDate = fromChangesDate;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public SportActivityType getSportActivity() {
        return sportActivity;
    }

    public void setSportActivity(SportActivityType sportActivity) {
        this.sportActivity = sportActivity;
    }
}
