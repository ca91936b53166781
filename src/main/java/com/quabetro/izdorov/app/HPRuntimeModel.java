/*
 * Keeps one shared in-memory store of UI state: current selections for medicaments, lab analyses,
 * other examinations and self-measurements, graph settings, a calendar buffer, and a group of
 * refresh and activity flags. getInstance creates the single instance lazily and runs init before
 * publishing it, so a model it creates starts with a filled calendarData array and empty modules
 * and moduleFragments lists. Every setter stores the value it is given and every getter returns
 * that same reference, with no copying, validation or link between related fields, so any
 * consistency between them is up to the callers. Most accessors are synchronized on the instance
 * and most fields are volatile. cleanUp drops the stored instance, so the next getInstance call
 * builds a fresh model with default values.
 */
package com.quabetro.izdorov.app;

import com.quabetro.izdorov.component.ext.chart.MarkerLine;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.other.CalendarUIStruct;
import com.quabetro.izdorov.model.other.IGraphParam;
import com.quabetro.izdorov.model.other.SMParameters;
import com.quabetro.izdorov.utils.list_utils.objects.MetadataListItem;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Instances can only be made through getInstance, because the constructor is private and
 * getInstance is the only place that calls init.
 */
public class HPRuntimeModel {

    /**
     * Set only inside the synchronized getInstance and cleared by cleanUp; volatile makes a write
     * by one of them visible to threads that read the field later.
     */
    private static volatile HPRuntimeModel instance;

    /**
     * The three wheel-selection fields are not volatile, so their visibility between threads
     * depends on the synchronized accessors that read and write them.
     */
    private Long selectModuleForWheel;
    private int selectSubModuleForWheel;
    private String selectWheelItem;
    private volatile MedicamentCategoryE selectMedicamentCategory; // выбранная категория лекарств
    private volatile MedicamentLocE selectMedicamentLoc; // выбранное лекарство
    private volatile MedicamentEntryE selectMedicamentEntry; // выбранная запись лекарства
    private volatile MedicamentUnitE selectMedicamentUnit; // выбранная единица измерения

    /**
     * Holds whatever list reference the caller passes in, so changes made to that list elsewhere
     * show up here too.
     */
    private volatile List<MedicamentLocE> selectMedicamentLocList;

    private volatile String medicamentName;
    private volatile List<String> categoryNames;
    private volatile List<String> subcategoryNames;
    /**
     * These indexes are boxed Integers, so a setter may store null, and a caller that unboxes the
     * value from the getter would then get a NullPointerException.
     */
    private volatile Integer selectCategoryIndex = 0; //0 для категорий на выбор лекарства
    private volatile Integer selectSubcategoryIndex = 0; //0 для подкатегорий на выбор лекарства
    private volatile Integer selectUnitIndex = 0; // 0 для выбора ед.измерения
    // использовать все метаданные для выбора
    private volatile Boolean isAllMetadata = false;

    /**
     * Starts at 0 and changes only through setProfileSectionId.
     */
    private volatile int profileSectionId = 0;
    private volatile String emailAddress;

    /**
     * Starts as null, so setMedicamentEntryList must run before setItemMedicamentEntryList, which
     * calls set on this list.
     */
    private volatile List<MedicamentEntryE> medicamentEntryList;
    /**
     * The selected date, category and entry for other examinations all start as null until set.
     */
    private volatile Date selectOtherTestDate = null;
    private volatile OtherExaminationCategoryLocE selectOECategoryLoc = null;
    private volatile OtherExaminationEntryE selectOEEntry = null;
    /**
     * Starts as true, unlike most boolean flags in this class, which start as false.
     */
    private volatile boolean isDescrChecked = true;
    private volatile Date selectLabAnalysisDate = null;
    private volatile LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc = null; // тип анализа
    private volatile LabAnalysisE selectLabAnalysis = null; // выбранный анализ
    private volatile UserLabAnalysisE selectUserLabAnalysis = null; // пользовательский анализ
    private volatile List<LabAnalysisGroupTypeE> labAnalysisTypes = null; // типы лабораторных анализов
    /**
     * Stored by reference, so callers that change the returned list also change what every other
     * reader sees.
     */
    private volatile List<Date> labAnalysisDates = null; // список дат лаб. анализа

    /**
     * Starts at 0, which is also the value a reader gets if nothing has set it.
     */
    private volatile int selectLabTestTypeForAddIndex = 0; // индекс типа анализа для добавления
    private volatile boolean isShowHostogramList = false; // показывать историю измерений или гистограму
    private volatile boolean isShowLARange = false; // показывать диапазон лабораторных анализов
    /**
     * Boxed Boolean that starts as false; setTestIsEditMode accepts null as well.
     */
    private volatile Boolean testIsEditMode = false; // создаем новый анализ или редактируем старый

    //////////////////////////////////////////////////
    // Записи пользователя в СМ для графика и списка
    //////////////////////////////////////////////////

    private volatile List<SMUserParameterE> graphSMParameters;
    private volatile String graphTitle; // заголовок графика
    /**
     * The min/max range and the red range are both SMUserParameterE.SMMinMaxValue objects, and
     * nothing here checks that one lies inside the other.
     */
    private volatile SMUserParameterE.SMMinMaxValue graphSMMinMaxValue; // границы значений
    private volatile SMUserParameterE.SMMinMaxValue graphRedRange; // красная зона границы
    /**
     * Read and written through isChart and setIsChart, which are not synchronized, so visibility
     * here depends on the volatile field alone.
     */
    private volatile boolean isChart = false;
    /**
     * init and clearCalendarStruct fill it with 31 new CalendarUIStruct objects, but
     * setCalendarData can put in any array, including null or one of a different length.
     */
    private volatile CalendarUIStruct[] calendarData;
    private volatile boolean isPeriodic = false;
    private volatile Date endDate;
    private volatile Date graphStartDate; // начальная дата для графика
    private volatile Date graphEndDate; // конечная дата для графика
    /**
     * Has no initial value, so getPeriodType returns null until setPeriodType is called.
     */
    private volatile ScheduleType periodType;
    private volatile long dailyNumber = 0; // сколько раз в день принимать
    private volatile long weeklyNumber = 0; // сколько дней в неделю принимать
    private volatile String graphUnit; // единица измерения
    /**
     * A plain int that starts at 0, with no range check in its setter.
     */
    private volatile int settingsTextType;
    private volatile GraphPeriod graphPeriod; // период графика
    /**
     * Stored next to graphPeriod but set on its own; nothing here copies graphPeriod into it when
     * graphPeriod changes.
     */
    private volatile GraphPeriod graphPreviousPeriod; // предыдущий период графика
    private volatile GraphModuleType graphModuleType; // модуль графика
    private volatile IGraphParam graphParam; // параметр графика
    /**
     * Its accessors, like those for graphTitle and graphSMMinMaxValue, are not synchronized.
     */
    private volatile MarkerLine graphMarkerLine; // линия-маркер графика
    private volatile IGraphParam graphAction; // действие графика
    private volatile String youtubeVideoUrl; // youtube url для отображения
    private volatile String videoUrl; // url видео

    /**
     * A single item stored by reference; it starts as null.
     */
    private volatile MetadataListItem metadataListItem;

    private volatile Long labAnalysisIdForSync; // ID анализа для синхронизации

    //////////////////////////////////////////////////////////
    // используются при создании/редактировании категорий
    //////////////////////////////////////////////////////////
    private volatile List<SMParameters> parametersList; // все параметры типов измерений
    /**
     * Neither this field nor selectedChartPeriod is volatile, and both have unsynchronized
     * accessors, so a write from one thread has no guarantee of being seen by another.
     */
    private List<SMUserParameterE> selectedSelfParams; // выбранные при создании категории параметры
    private Integer selectedChartPeriod; // выбранный период отображения графика

    /**
     * A volatile flag with unsynchronized accessors; it starts as false.
     */
    private volatile boolean isOnlyChart; // только график
    /**
     * Both lists are created empty by init; setModules and setModuleFragments can replace them,
     * including with null.
     */
    private volatile List<ModuleE> modules; // основные модули
    private volatile List<MBaseFragment> moduleFragments; // основные модули фрагменты

    //////////////////////////////////////////////////////////
    // используются при редактировании значения замера
    //////////////////////////////////////////////////////////
    private volatile SMCommentE SelectSMComment;
    /**
     * This field name starts with a capital letter, as SelectSMComment does; its accessors are
     * getSelectSMValue and setSelectSMValue.
     */
    private volatile SMValueE SelectSMValue;
    private volatile SMUserParameterE selectSMUserParametr;

    /**
     * Starts as null until setMedicamentShopInfo is called.
     */
    private volatile MedicamentShopInfoTO medicamentShopInfo; // данные о покупке лекарства

    private volatile List<SMParameterLocE> selfMetadataLocList;
    private volatile SMParameterLocE selectSelfParameterLoc;
    private volatile SMCategoryLocE selectSelfCategoryLoc;
    private volatile String selfParameterName;
    private volatile boolean selfIsEditMode = false;

    /**
     * A Set, so adding the same element twice keeps only one, using the element type's equals and
     * hashCode.
     */
    private volatile Set<LabAnalysisGroupTypeLocE> analysisGroupTypeLocSet;

    private volatile Long commentModuleID;

    /**
     * The type and date chosen on the add-or-edit path are kept apart from
     * selectLabAnalysisTypeLoc and selectLabAnalysisDate, so changing one pair leaves the other
     * pair as it was.
     */
    private volatile LabAnalysisGroupTypeLocE selectLATypeLocForAddOrEdit;
    private volatile Date selectLADateForAddOrEdit;

    private volatile Set<OtherExaminationCategoryLocE> otherTestCategoryTypeLocSet;
    private volatile OtherExaminationCategoryLocE selectOTCategoryLocForAddOrEdit;


    /**
     * Stored by reference, so callers that change the returned set change it for every reader.
     */
    private volatile Set<Long> medicamentIds;
    /**
     * Kept as an int while the matching body text is a String; this class does not say how the int
     * is turned into text.
     */
    private volatile int medicamentAboutTextTitle;
    private volatile String medicamentAboutText;
    /**
     * Both ids are boxed Longs that start as null.
     */
    private volatile Long userUID;
    private volatile Long expertID;

    /// Обновление данных
    private volatile boolean isRefreshActions = true;
    /**
     * All refresh flags start as true, so any check made before the matching setter has run reads
     * true.
     */
    private volatile boolean isRefreshMedicaments = true;
    private volatile boolean isRefreshNutritions = true;

    private volatile boolean isRefreshSelfCalendar = true;
    private volatile boolean isRefreshMedicamentCalendar = true;

    private volatile boolean isRefreshRecommendations = true;
    private volatile boolean isRefreshLabAnalysis = true;
    private volatile boolean isRefreshLabAnalysisHistory = true;
    private volatile boolean isRefreshOtherTests = true;
    private volatile boolean isRefreshMeasurements = true;

    /**
     * Activity and download flags start as false.
     */
    private volatile boolean  isOpenActivity = false;
    private volatile boolean  isOpenReminderActivity = false;
    private volatile boolean  isDownloadCancel = false;
    /**
     * Starts as an empty string rather than null, so getSelectText returns a non-null value until
     * a caller stores null.
     */
    private volatile String   selectText  = "";

    /**
     * Starts at 0 until setHelpButtonId stores another value.
     */
    private volatile int helpButtonId;



    /**
     * Builds the default state that getInstance needs before publishing a new model: 31 new
     * CalendarUIStruct objects and two empty LinkedLists. It is public and not synchronized, so
     * calling it again on a live model replaces modules and moduleFragments with empty lists and
     * drops whatever they held.
     */
    public void init(){

        calendarData = new CalendarUIStruct[31];
        for(int i=0; i<calendarData.length; i++){
            calendarData[i] = new CalendarUIStruct();
        }

        modules = new LinkedList<>();
        moduleFragments = new LinkedList<>();
    }

    /**
     * Leaves every field at its declared default; init must run afterwards so that the calendar
     * array and module lists exist.
     */
    private HPRuntimeModel() {}

    /**
     * Synchronizing the whole method means that when two threads call it at the same time, only
     * one creates the model. init runs before the model is stored in instance, so no caller can
     * see a model without its calendar array and module lists. Later calls return the stored model
     * without running init again.
     */
    public static synchronized HPRuntimeModel getInstance() {
        HPRuntimeModel model = instance;
        if (model == null) {
            model = new HPRuntimeModel();
            model.init();
            instance = model;
        }
        return model;
    }

    /**
     * Replaces the array with 31 new CalendarUIStruct objects instead of clearing the existing
     * ones, so a caller still holding the old array from getCalendarData keeps its old contents.
     */
    public synchronized void clearCalendarStruct() {
        calendarData = new CalendarUIStruct[31];
        for(int i=0; i<calendarData.length; i++){
            calendarData[i] = new CalendarUIStruct();
        }
    }

    /**
     * Returns the live array, not a copy, so changes a caller makes to its elements are seen by
     * every other reader.
     */
    public synchronized CalendarUIStruct[] getCalendarData() {
        return calendarData;
    }

    /**
     * Stores the reference as given, with no check of length or null.
     */
    public synchronized void setCalendarData(CalendarUIStruct[] calendarData) {
        this.calendarData = calendarData;
    }

    public synchronized boolean isPeriodic() {
        return isPeriodic;
    }

    /**
     * The synchronized getter and setter for isPeriodic, endDate and periodType pass values
     * through as given, with no check between them.
     */
    public synchronized void setPeriodic(boolean isPeriodic){
        this.isPeriodic = isPeriodic;
    }

    public synchronized Date getEndDate() {
        return endDate;
    }

    public synchronized void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public synchronized ScheduleType getPeriodType() {
        return this.periodType;
    }

    public synchronized void setPeriodType(ScheduleType periodType) {
        this.periodType = periodType;
    }

    public synchronized MedicamentCategoryE getSelectMedicamentCategory() {
        return this.selectMedicamentCategory;
    }

    /**
     * The selected category, loc and entry for medicaments are set separately; nothing here clears
     * one when another changes.
     */
    public synchronized void setSelectMedicamentCategory(MedicamentCategoryE selectMedicamentCategory){
        this.selectMedicamentCategory = selectMedicamentCategory;
    }

    public synchronized MedicamentLocE getSelectMedicamentLoc() {
        return this.selectMedicamentLoc;
    }

    public synchronized void setSelectMedicamentLoc(MedicamentLocE selectMedicamentLoc){
        this.selectMedicamentLoc = selectMedicamentLoc;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public synchronized List<MedicamentLocE> getSelectMedicamentLocList() {
        return this.selectMedicamentLocList;
    }

    public synchronized void setSelectMedicamentLocList(List<MedicamentLocE> selectMedicamentLocList) {
        this.selectMedicamentLocList = selectMedicamentLocList;
    }

    public synchronized MedicamentEntryE getSelectMedicamentEntry() {
        return this.selectMedicamentEntry;
    }

    public synchronized void setSelectMedicamentEntry(MedicamentEntryE selectMedicamentEntry){
        this.selectMedicamentEntry = selectMedicamentEntry;
    }

    /**
     * Returns the live list, or null if setMedicamentEntryList has not been called.
     */
    public synchronized List<MedicamentEntryE> getMedicamentEntryList() {
        return this.medicamentEntryList;
    }

    /**
     * Replaces one element in place with List.set. For a three-element list, id 1 replaces the
     * second element; id 3 or -1 throws IndexOutOfBoundsException; a null list throws
     * NullPointerException. A list that does not support set throws UnsupportedOperationException.
     * Only this model is locked, not the list, so other holders of the list are not blocked.
     */
    public synchronized void setItemMedicamentEntryList(MedicamentEntryE medicamentEntryE, int id) {
        this.medicamentEntryList.set(id, medicamentEntryE);
    }

    /**
     * Stores the caller's list as it is; later calls to setItemMedicamentEntryList change that
     * same list.
     */
    public synchronized void setMedicamentEntryList(List<MedicamentEntryE> medicamentEntryList) {
        this.medicamentEntryList = medicamentEntryList;
    }

    public synchronized long getDailyNumber() {
        return this.dailyNumber;
    }

    /**
     * Accepts any long value, including negative ones; there is no range check.
     */
    public synchronized void setDailyNumber(long dailyNumber) {
        this.dailyNumber = dailyNumber;
    }

    public synchronized long getWeeklyNumber() {
        return this.weeklyNumber;
    }

    public synchronized void setWeeklyNumber(long weeklyNumber) {
        this.weeklyNumber = weeklyNumber;
    }

    public synchronized List<ModuleE> getModules() {
        return modules;
    }

    /**
     * Replacing the list does not change moduleFragments; the two lists are stored separately and
     * nothing here keeps them the same length.
     */
    public synchronized void setModules(List<ModuleE> modules) {
        this.modules = modules;
    }

    public synchronized List<MBaseFragment> getModuleFragments() {
        return moduleFragments;
    }

    /**
     * Stores the list as given; a null here replaces the empty list that init created.
     */
    public synchronized void setModuleFragments(List<MBaseFragment> moduleFragments) {
        this.moduleFragments = moduleFragments;
    }

    public synchronized Long getUserUID() {
        return this.userUID;
    }

    /**
     * Both ids may be set to null, since the parameters are boxed Longs.
     */
    public synchronized void setUserUID(Long userUID) {
        this.userUID = userUID;
    }

    public synchronized Long getExpertID() {
        return this.expertID;
    }

    public synchronized void setExpertID(Long expertID) {
        this.expertID = expertID;
    }

    public synchronized int getProfileSectionId() {
        return this.profileSectionId;
    }

    /**
     * Stores the int as given, with no range check.
     */
    public synchronized void setProfileSectionId(int profileSectionId) {
        this.profileSectionId = profileSectionId;
    }

    public synchronized String getEmailAddress() {
        return this.emailAddress;
    }

    /**
     * No format check is done on the address.
     */
    public synchronized void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public synchronized SMCommentE getSelectSMComment() {
        return this.SelectSMComment;
    }

    /**
     * The comment, value and user parameter for editing a measurement are three separate fields;
     * setting one does not change the other two.
     */
    public synchronized void setSelectSMComment(SMCommentE SelectSMComment) {
        this.SelectSMComment = SelectSMComment;
    }

    public synchronized SMValueE getSelectSMValue() {
        return this.SelectSMValue;
    }

    public synchronized void setSelectSMValue(SMValueE SelectSMValue) {
        this.SelectSMValue = SelectSMValue;
    }

    public synchronized SMUserParameterE getSelectSMUserParametr() {
        return this.selectSMUserParametr;
    }

    public synchronized void setSelectSMUserParametr(SMUserParameterE selectSMUserParametr) {
        this.selectSMUserParametr = selectSMUserParametr;
    }

    public synchronized Date getSelectOtherTestDate() {
        return this.selectOtherTestDate;
    }

    public synchronized void setSelectOtherTestDate(Date selectOtherTestDate){
        this.selectOtherTestDate = selectOtherTestDate;
    }

    /**
     * The accessor names say OtherExEntry, but they read and write the field selectOEEntry.
     */
    public synchronized OtherExaminationEntryE getSelectOtherExEntry() {
        return this.selectOEEntry;
    }

    public synchronized void setSelectOtherExEntry(OtherExaminationEntryE selectOtherExEntry){
        this.selectOEEntry = selectOtherExEntry;
    }

    public synchronized OtherExaminationCategoryLocE getSelectOECategoryLoc() {
        return this.selectOECategoryLoc;
    }

    public synchronized void setSelectOECategoryLoc(OtherExaminationCategoryLocE selectOECategoryLoc){
        this.selectOECategoryLoc = selectOECategoryLoc;
    }

    /**
     * Not synchronized, unlike getGraphPeriod; the volatile field still makes the latest completed
     * write visible.
     */
    public GraphPeriod getGraphPreviousPeriod() {
        return this.graphPreviousPeriod;
    }

    /**
     * Stores the value directly without taking the lock.
     */
    public void setGraphPreviousPeriod(GraphPeriod graphPreviousPeriod){
        this.graphPreviousPeriod = graphPreviousPeriod;
    }

    public synchronized Date getSelectLabAnalysisDate() {
        return this.selectLabAnalysisDate;
    }

    public synchronized void setSelectLabAnalysisDate(Date selectLabAnalysisDate) {
        this.selectLabAnalysisDate = selectLabAnalysisDate;
    }

    public synchronized LabAnalysisGroupTypeLocE getSelectLabAnalysisTypeLoc() {
        return this.selectLabAnalysisTypeLoc;
    }

    public synchronized void setSelectLabAnalysisTypeLoc(LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc) {
        this.selectLabAnalysisTypeLoc = selectLabAnalysisTypeLoc;
    }

    public synchronized UserLabAnalysisE getSelectUserLabAnalysis() {
        return this.selectUserLabAnalysis;
    }

    /**
     * Writes selectUserLabAnalysis; the setter name is spelled differently from its getter,
     * getSelectUserLabAnalysis.
     */
    public synchronized void setSelectUserLabAnalisys(UserLabAnalysisE selectUserLabAnalysis) {
        this.selectUserLabAnalysis = selectUserLabAnalysis;
    }


    public synchronized GraphPeriod getGraphPeriod() {
        return this.graphPeriod;
    }

    /**
     * Does not update graphPreviousPeriod; a caller that needs the old value must save it there
     * first.
     */
    public synchronized void setGraphPeriod(GraphPeriod graphPeriod) {
        this.graphPeriod = graphPeriod;
    }


    public synchronized GraphModuleType getGraphModuleType() {
        return this.graphModuleType;
    }

    public synchronized void setGraphModuleType(GraphModuleType graphModuleType) {
        this.graphModuleType = graphModuleType;
    }


    public synchronized IGraphParam getGraphParam() {
        return this.graphParam;
    }

    public synchronized void setGraphParam(IGraphParam graphParam) {
        this.graphParam = graphParam;
    }


    /**
     * No check is made that the start date comes before graphEndDate; either one may be null.
     */
    public synchronized void setGraphStartDate(Date graphStartDate) {
        this.graphStartDate = graphStartDate;
    }

    public synchronized Date getGraphStartDate() {
        return this.graphStartDate;
    }


    public synchronized void setGraphEndDate(Date graphEndDate) {
        this.graphEndDate = graphEndDate;
    }

    public synchronized Date getGraphEndDate() {
        return this.graphEndDate;
    }


    public synchronized Long getSelectModuleForWheel() {
        return selectModuleForWheel;
    }

    /**
     * The value is a boxed Long and may be null, while the sub-module selection is a plain int
     * that starts at 0.
     */
    public synchronized void setSelectModuleForWheel(Long selectModuleForWheel) {
        this.selectModuleForWheel = selectModuleForWheel;
    }

    public synchronized List<Date> getLabAnalysisDates() {
        return this.labAnalysisDates;
    }

    /**
     * Stored by reference; the list may be null, which is also its starting value.
     */
    public synchronized void setLabAnalysisDates(List<Date> labAnalysisDates) {
        this.labAnalysisDates = labAnalysisDates;
    }

    public synchronized List<LabAnalysisGroupTypeE> getLabAnalysisTypes() {
        return this.labAnalysisTypes;
    }

    public synchronized void setLabAnalysisTypes(List<LabAnalysisGroupTypeE> labAnalysisTypes) {
        this.labAnalysisTypes = labAnalysisTypes;
    }

    public synchronized String getGraphUnit() {
        return this.graphUnit;
    }

    public synchronized void setGraphUnit(String graphUnit) {
        this.graphUnit = graphUnit;
    }

    public synchronized IGraphParam getGraphAction() {
        return this.graphAction;
    }

    /**
     * Uses the same IGraphParam type as graphParam but is a separate field, so setting one leaves
     * the other unchanged.
     */
    public synchronized void setGraphAction(IGraphParam graphAction) {
        this.graphAction = graphAction;
    }

    public MarkerLine getGraphMarkerLine() {
        return this.graphMarkerLine;
    }

    /**
     * Not synchronized; it writes the volatile field directly.
     */
    public void setGraphMarkerLine(MarkerLine graphMarkerLine){
        this.graphMarkerLine = graphMarkerLine;
    }

    public synchronized List<SMUserParameterE> getGraphSMParameters() {
        return this.graphSMParameters;
    }

    /**
     * Stored by reference, so later changes to the caller's list show through
     * getGraphSMParameters.
     */
    public synchronized void setGraphSMParameters(List<SMUserParameterE> graphSMParameters){
        this.graphSMParameters = graphSMParameters;
    }

    public String getGraphTitle(){
        return this.graphTitle;
    }

    /**
     * The title, the min/max value and the chart flag all use unsynchronized accessors.
     */
    public void setGraphTitle(String graphTitle){
        this.graphTitle = graphTitle;
    }

    public SMUserParameterE.SMMinMaxValue getGraphSMMinMaxValue(){
        return this.graphSMMinMaxValue;
    }

    public void setGraphSMMinMaxValue(SMUserParameterE.SMMinMaxValue graphSMMinMaxValue) {
        this.graphSMMinMaxValue = graphSMMinMaxValue;
    }

    public boolean isChart() {
        return isChart;
    }

    /**
     * The setter is named setIsChart, while the getter is isChart.
     */
    public void setIsChart(boolean isChart) {
        this.isChart = isChart;
    }

    public synchronized int getSelectSubModuleForWheel() {
        return selectSubModuleForWheel;
    }

    public synchronized void setSelectSubModuleForWheel(int selectSubModuleForWheel) {
        this.selectSubModuleForWheel = selectSubModuleForWheel;
    }

    public synchronized String getSelectWheelItem() {
        return selectWheelItem;
    }

    public synchronized void setSelectWheelItem(String selectWheelItem) {
        this.selectWheelItem = selectWheelItem;
    }

    /**
     * May return null if a caller stored null; otherwise it starts at 0.
     */
    public synchronized Integer getSelectCategoryIndex() {
        return selectCategoryIndex;
    }

    public synchronized void setSelectCategoryIndex(Integer selectCategoryIndex) {
        this.selectCategoryIndex = selectCategoryIndex;
    }

    public synchronized Integer getSelectUnitIndex() {
        return selectUnitIndex;
    }

    public synchronized void setSelectUnitIndex(Integer selectUnitIndex) {
        this.selectUnitIndex = selectUnitIndex;
    }

    public synchronized Boolean getIsAllMetadata() {
        return isAllMetadata;
    }

    /**
     * May return null if a caller stored null; otherwise it starts as false.
     */
    public synchronized void setIsAllMetadata(Boolean isAllMetadata) {
        this.isAllMetadata = isAllMetadata;
    }

    public synchronized String getMedicamentName() {
        return medicamentName;
    }

    public synchronized void setMedicamentName(String medicamentName) {
        this.medicamentName = medicamentName;
    }

    /**
     * Both name lists are stored and returned by reference and start as null.
     */
    public synchronized List<String> getCategoryNames() {
        return categoryNames;
    }

    public synchronized void setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
    }

    public List<SMUserParameterE> getSelectedSelfParams() {
        return selectedSelfParams;
    }

    /**
     * Not synchronized, and the field is not volatile either.
     */
    public void setSelectedSelfParams(List<SMUserParameterE> selectedSelfParams) {
        this.selectedSelfParams = selectedSelfParams;
    }

    public Integer getSelectedChartPeriod() {
        return selectedChartPeriod;
    }

    public void setSelectedChartPeriod(Integer selectedChartPeriod) {
        this.selectedChartPeriod = selectedChartPeriod;
    }

    public boolean isShowHostogramList() {
        return isShowHostogramList;
    }

    /**
     * Not synchronized; the volatile field makes the written value visible to later readers.
     */
    public void setShowHostogramList(boolean isShowHostogramList) {
        this.isShowHostogramList = isShowHostogramList;
    }

    public boolean isOnlyChart() {
        return isOnlyChart;
    }

    /**
     * The parameter is named onlyChart but writes the field isOnlyChart.
     */
    public void setOnlyChart(boolean onlyChart) {
        isOnlyChart = onlyChart;
    }

    /**
     * Only clears the static reference; this object's fields stay as they are, and code that still
     * holds the old reference keeps using it. The next getInstance call builds a new model with
     * default values and runs init again. The method is not synchronized, unlike getInstance.
     */
    public void cleanUp(){
        instance = null;
    }

    public synchronized List<SMParameters> getParametersList() {
        return this.parametersList;
    }

    /**
     * Stores the caller's list as given; it starts as null.
     */
    public synchronized void setParametersList(List<SMParameters> parametersList) {
        this.parametersList = parametersList;
    }

    public synchronized boolean isDescrChecked() {
        return isDescrChecked;
    }

    /**
     * Unlike most flags, this one starts as true, so isDescrChecked returns true until it is set
     * to false.
     */
    public synchronized void setDescrChecked(boolean isDescrChecked) {
        this.isDescrChecked = isDescrChecked;
    }

    public synchronized SMUserParameterE.SMMinMaxValue getGraphRedRange() {
        return graphRedRange;
    }

    /**
     * Stored by reference; nothing checks it against graphSMMinMaxValue.
     */
    public synchronized void setGraphRedRange(SMUserParameterE.SMMinMaxValue graphRedRange) {
        this.graphRedRange = graphRedRange;
    }

    public synchronized LabAnalysisE getSelectLabAnalysis() {
        return this.selectLabAnalysis;
    }

    /**
     * Set separately from selectLabAnalysisTypeLoc and selectUserLabAnalysis; changing one does
     * not clear the others.
     */
    public synchronized void setSelectLabAnalysis(LabAnalysisE selectLabAnalysis) {
        this.selectLabAnalysis = selectLabAnalysis;
    }

    public synchronized boolean isShowLARange() {
        return isShowLARange;
    }

    /**
     * Starts as false, so isShowLARange returns false until this setter stores true.
     */
    public synchronized void setShowLARange(boolean isShowLARange) {
        this.isShowLARange = isShowLARange;
    }

    public synchronized List<String> getSubcategoryNames() {
        return subcategoryNames;
    }

    public synchronized void setSubcategoryNames(List<String> subcategoryNames) {
        this.subcategoryNames = subcategoryNames;
    }

    public synchronized Integer getSelectSubcategoryIndex() {
        return selectSubcategoryIndex;
    }

    /**
     * Boxed like the category index, so null can be stored.
     */
    public synchronized void setSelectSubcategoryIndex(Integer selectSubcategoryIndex) {
        this.selectSubcategoryIndex = selectSubcategoryIndex;
    }

    public synchronized int getHelpButtonId() {
        return helpButtonId;
    }

    public synchronized void setHelpButtonId(int helpButtonId) {
        this.helpButtonId = helpButtonId;
    }

    /**
     * Each refresh flag pair is a plain synchronized read and write; nothing in this class resets
     * a flag after it is read.
     */
    public synchronized boolean isRefreshActions() {
        return this.isRefreshActions;
    }

    public synchronized void setRefreshActions(boolean refreshActions) {
        this.isRefreshActions = refreshActions;
    }

    public synchronized boolean isRefreshMedicaments() {
        return this.isRefreshMedicaments;
    }

    public synchronized void setRefreshMedicaments(boolean refreshMedicaments) {
        this.isRefreshMedicaments = refreshMedicaments;
    }

    public synchronized boolean isRefreshNutritions() {
        return this.isRefreshNutritions;
    }

    public synchronized void setRefreshNutritions(boolean refreshNutritions) {
        this.isRefreshNutritions = refreshNutritions;
    }

    public synchronized boolean isRefreshRecommendations() {
        return this.isRefreshRecommendations;
    }

    public synchronized void setRefreshRecommendations(boolean refreshRecommendations) {
        this.isRefreshRecommendations = refreshRecommendations;
    }

    public synchronized boolean isRefreshLabAnalysis() {
        return this.isRefreshLabAnalysis;
    }

    /**
     * This getter and its setter deal only with the history flag; isRefreshLabAnalysis is kept
     * separately.
     */
    public synchronized boolean isRefreshLabAnalysisHistory() {
        return this.isRefreshLabAnalysisHistory;
    }
    public synchronized void setRefreshLabAnalysisHistory(boolean refreshLabAnalysisHistory) {
        this.isRefreshLabAnalysisHistory = refreshLabAnalysisHistory;
    }

    /**
     * Sets only isRefreshLabAnalysis; the history flag has its own setter,
     * setRefreshLabAnalysisHistory.
     */
    public synchronized void setRefreshLabAnalysis(boolean refreshLabAnalysis) {
        this.isRefreshLabAnalysis = refreshLabAnalysis;
    }

    public synchronized boolean isRefreshOtherTests() {
        return this.isRefreshOtherTests;
    }

    public synchronized void setRefreshOtherTests(boolean refreshOtherTests) {
        this.isRefreshOtherTests = refreshOtherTests;
    }

    public synchronized boolean isRefreshMeasurements() {
        return this.isRefreshMeasurements;
    }

    public synchronized void setRefreshMeasurements(boolean refreshMeasurements) {
        this.isRefreshMeasurements = refreshMeasurements;
    }

    public synchronized boolean isOpenActivity() {
        return this.isOpenActivity;
    }

    /**
     * Starts as false, as do isOpenReminderActivity and isDownloadCancel.
     */
    public synchronized void setOpenActivity(boolean openActivity) {
        this.isOpenActivity = openActivity;
    }

    public synchronized boolean isOpenReminderActivity() {
        return this.isOpenReminderActivity;
    }

    public synchronized void setOpenReminderActivity(boolean openReminderActivity) {
        this.isOpenReminderActivity = openReminderActivity;
    }

    /**
     * A single-line synchronized getter; it starts as false and changes only through
     * setDownloadCancel.
     */
    public synchronized boolean isDownloadCancel() {return this.isDownloadCancel; }

    public synchronized void setDownloadCancel(boolean downloadCancel) {this.isDownloadCancel = downloadCancel;}

    public synchronized boolean isRefreshSelfCalendar() {
        return this.isRefreshSelfCalendar;
    }

    /**
     * The self and medicament calendar flags are separate; setting one leaves the other unchanged.
     */
    public synchronized void setRefreshSelfCalendar(boolean refreshSelfCalendar) {
        this.isRefreshSelfCalendar = refreshSelfCalendar;
    }

    public synchronized boolean isRefreshMedicamentCalendar() {
        return this.isRefreshMedicamentCalendar;
    }

    public synchronized void setRefreshMedicamentCalendar(boolean refreshMedicamentCalendar) {
        this.isRefreshMedicamentCalendar = refreshMedicamentCalendar;
    }

    public synchronized String getSelectText() { return selectText; }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public synchronized void setSelectText(String selectText) { this.selectText = selectText; }

    public synchronized int getSelectLabTestTypeForAddIndex() { return selectLabTestTypeForAddIndex; }

    /**
     * Accepts any int; nothing checks it against the size of labAnalysisTypes.
     */
    public synchronized void setSelectLabTestTypeForAddIndex(int selectLabTestTypeForAddIndex) { this.selectLabTestTypeForAddIndex = selectLabTestTypeForAddIndex; }

    public synchronized Set<LabAnalysisGroupTypeLocE> getAnalysisGroupTypeLocSet() { return this.analysisGroupTypeLocSet; }

    /**
     * Stores the caller's set by reference, so changes to it elsewhere show up here.
     */
    public synchronized void setAnalysisGroupTypeLocSet(Set<LabAnalysisGroupTypeLocE> analysisGroupTypeLocSet) { this.analysisGroupTypeLocSet = analysisGroupTypeLocSet; }

    public synchronized Boolean getTestIsEditMode() { return this.testIsEditMode; }

    /**
     * Boxed, so null can be stored here as well as true or false.
     */
    public synchronized void setTestIsEditMode(Boolean testIsEditMode) { this.testIsEditMode = testIsEditMode; }

    public synchronized LabAnalysisGroupTypeLocE getSelectLATypeLocForAddOrEdit() { return this.selectLATypeLocForAddOrEdit; }

    /**
     * The type and date for add-or-edit are set by separate calls; neither setter changes the
     * other field.
     */
    public synchronized void setSelectLATypeLocForAddOrEdit(LabAnalysisGroupTypeLocE selectLATypeLocForAddOrEdit) { this.selectLATypeLocForAddOrEdit = selectLATypeLocForAddOrEdit; }

    public synchronized Date getSelectLADateForAddOrEdit() { return this.selectLADateForAddOrEdit; }

    public synchronized void setSelectLADateForAddOrEdit(Date selectLADateForAddOrEdit) { this.selectLADateForAddOrEdit = selectLADateForAddOrEdit; }

    public synchronized MedicamentUnitE getSelectMedicamentUnit() { return this.selectMedicamentUnit; }

    /**
     * Stored separately from selectUnitIndex; nothing here keeps the unit object and the index in
     * step.
     */
    public synchronized void setSelectMedicamentUnit(MedicamentUnitE selectMedicamentUnit) { this.selectMedicamentUnit = selectMedicamentUnit; }

    public synchronized int getSettingsTextType() { return this.settingsTextType; }

    /**
     * The parameter is named textType but writes settingsTextType.
     */
    public synchronized void setSettingsTextType(int textType) { this.settingsTextType = textType; }

    public synchronized boolean isSelfIsEditMode() { return this.selfIsEditMode; }

    /**
     * A primitive boolean that starts as false, unlike the boxed testIsEditMode.
     */
    public synchronized void setSelfIsEditMode(boolean selfIsEditMode) { this.selfIsEditMode = selfIsEditMode; }

    public synchronized SMParameterLocE getSelectSelfParameterLoc() { return this.selectSelfParameterLoc; }

    /**
     * Stored separately from selfParameterName and selectSelfCategoryLoc.
     */
    public synchronized void setSelectSelfParameterLoc(SMParameterLocE selectSelfParameterLoc) { this.selectSelfParameterLoc = selectSelfParameterLoc; }

    public synchronized List<SMParameterLocE> getSelfMetadataLocList() { return this.selfMetadataLocList; }

    /**
     * Stored and returned by reference; it starts as null.
     */
    public synchronized void setSelfMetadataLocList(List<SMParameterLocE> selfMetadataLocList) { this.selfMetadataLocList = selfMetadataLocList; }

    public synchronized String getSelfParameterName() { return this.selfParameterName; }

    public synchronized void setSelfParameterName(String selfParameterName) { this.selfParameterName = selfParameterName; }

    public synchronized SMCategoryLocE getSelectSelfCategoryLoc() { return this.selectSelfCategoryLoc; }

    public synchronized void setSelectSelfCategoryLoc(SMCategoryLocE selectSelfCategoryLoc) { this.selectSelfCategoryLoc = selectSelfCategoryLoc; }

    public synchronized Set<OtherExaminationCategoryLocE> getOtherTestCategoryTypeLocSet() { return this.otherTestCategoryTypeLocSet; }

    /**
     * Stored by reference; a Set keeps no duplicates according to its elements' equals.
     */
    public synchronized void setOtherTestCategoryTypeLocSet(Set<OtherExaminationCategoryLocE> otherTestCategoryTypeLocSet) { this.otherTestCategoryTypeLocSet = otherTestCategoryTypeLocSet; }

    public synchronized OtherExaminationCategoryLocE getSelectOTCategoryLocForAddOrEdit() { return this.selectOTCategoryLocForAddOrEdit; }

    /**
     * The parameter is named ForEdit, but it writes the ForAddOrEdit field.
     */
    public synchronized void setSelectOTCategoryLocForAddOrEdit(OtherExaminationCategoryLocE selectOTCategoryLocForEdit) { this.selectOTCategoryLocForAddOrEdit = selectOTCategoryLocForEdit; }

    public synchronized String getYoutubeVideoUrl() { return this.youtubeVideoUrl; }

    /**
     * youtubeVideoUrl and videoUrl are separate fields; setting one does not clear the other.
     */
    public synchronized void setYoutubeVideoUrl(String youtubeVideoUrl) { this.youtubeVideoUrl = youtubeVideoUrl; }

    public synchronized String getMedicamentAboutText() { return this.medicamentAboutText; }

    public synchronized void setMedicamentAboutText(String medicamentAboutText) { this.medicamentAboutText = medicamentAboutText; }

    public synchronized String getVideoUrl() { return this.videoUrl; }

    public synchronized void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public synchronized int getMedicamentAboutTextTitle() { return this.medicamentAboutTextTitle; }

    /**
     * Stores the int as given, with no check against medicamentAboutText.
     */
    public synchronized void setMedicamentAboutTextTitle(int medicamentAboutTextTitle) { this.medicamentAboutTextTitle = medicamentAboutTextTitle; }

    public synchronized Set<Long> getMedicamentIds() { return this.medicamentIds; }

    /**
     * Stored by reference; changes the caller makes to the set later are seen by every reader.
     */
    public synchronized void setMedicamentIds(Set<Long> medicamentIds) { this.medicamentIds = medicamentIds; }

    public synchronized MetadataListItem getMetadataListItem() { return this.metadataListItem; }

    /**
     * Starts as null until this setter is called.
     */
    public synchronized void setMetadataListItem(MetadataListItem metadataListItem) { this.metadataListItem = metadataListItem; }

    public synchronized Long getCommentModuleID() { return commentModuleID; }

    /**
     * Boxed Long; it starts as null and may be set back to null.
     */
    public synchronized void setCommentModuleID(Long commentModuleID) { this.commentModuleID = commentModuleID; }

    public synchronized MedicamentShopInfoTO getMedicamentShopInfo() { return medicamentShopInfo; }

    /**
     * Stores the transfer object as given, by reference.
     */
    public synchronized void setMedicamentShopInfo(MedicamentShopInfoTO medicamentShopInfo) { this.medicamentShopInfo = medicamentShopInfo; }

    public synchronized Long getLabAnalysisIdForSync() { return labAnalysisIdForSync; }

    /**
     * Boxed Long that starts as null, so a caller that unboxes it before it is set gets a
     * NullPointerException.
     */
    public synchronized void setLabAnalysisIdForSync(Long labAnalysisIdForSync) { this.labAnalysisIdForSync = labAnalysisIdForSync; }
}
