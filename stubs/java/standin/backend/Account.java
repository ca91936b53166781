/*
 * Stand-in for the app's backend, written for this project: it replaces the real server, which
 * cannot be had here. This file holds one user's account and the data the user's devices post:
 * profile, medication schedules and entries, lab values, other examinations with their files,
 * the measurement programme, values and comments, and the log that the changes feed reads.
 */
package standin.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One user's account and data, kept in memory. */
final class Account {

    /** A medication schedule; the entries repeat its template on the days it covers. */
    static final class Schedule {
        long id;
        String type;
        Long period;
        Long weekdays;
        LocalDate beginDate;
        LocalDate endDate;
        Long productId;
        Long unitId;
        String language;
    }

    /** One intake: keyed by schedule, day and day time. */
    static final class MedEntry {
        long scheduleId;
        LocalDate date;
        String dayTime;
        String takeType;
        Double amount;
        Boolean executed;
        Long order;
        String clientComment;
        String expertComment;
        Long unitId;
    }

    /** One lab value of a parameter on a day; inactive once deleted. */
    static final class LabValue {
        long id;
        long paramId;
        LocalDate date;
        String value;
        boolean active;
        long version;
    }

    static final class OtherTest {
        long id;
        String title;
        String description;
        LocalDate date;
        Long typeId;
        boolean active;
        long version;
        final List<OtFile> files = new ArrayList<>();
    }

    static final class OtFile {
        long id;
        long entryId;
        String name;
        String generatedId;
        boolean active;
        byte[] content;
    }

    /** A parameter in the user's measurement programme. */
    static final class UserParam {
        long id;
        long paramDefId;
        Long sortIndex;
        Boolean isTarget;
        Double minValue;
        Double maxValue;
    }

    static final class SmValue {
        long userParameterId;
        LocalDate date;
        Double value;
        String clientComment;
        String expertComment;
    }

    static final class SmComment {
        long categoryId;
        LocalDate date;
        String clientComment;
        String expertComment;
    }

    /** One change, as the changes feed reports it. */
    static final class Change {
        final String domain;
        final LocalDate date;
        final String flag;
        final long second;
        final String deviceToken;

        Change(String domain, LocalDate date, String flag, long second, String deviceToken) {
            this.domain = domain;
            this.date = date;
            this.flag = flag;
            this.second = second;
            this.deviceToken = deviceToken;
        }
    }

    final long id;
    String username;
    String password;
    String email;
    String displayName;
    String gender;
    Double height;
    Double weight;
    LocalDate birthDate;
    Long activity;
    String restoreCode;

    /** Transaction tokens handed out and not yet used, and the result of each used one. */
    final Map<String, Object> transactions = new HashMap<>();

    final Map<Long, Schedule> schedules = new LinkedHashMap<>();
    /** Entries by "scheduleId|date|dayTime". */
    final Map<String, MedEntry> entries = new TreeMap<>();
    /** Lab values by "paramId|date". */
    final Map<String, LabValue> labValues = new LinkedHashMap<>();
    final Map<Long, OtherTest> otherTests = new LinkedHashMap<>();
    final Map<Long, UserParam> program = new LinkedHashMap<>();
    /** Whether the programme has been set up from the default one yet. */
    boolean programReady;
    /** Measurement values by "userParameterId|date". */
    final Map<String, SmValue> smValues = new TreeMap<>();
    /** Group comments by "categoryId|date". */
    final Map<String, SmComment> smComments = new TreeMap<>();
    final List<Change> changes = new ArrayList<>();

    Account(long id, String username, String password, String email) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.email = email;
        this.displayName = username;
    }

    static String entryKey(long scheduleId, LocalDate date, String dayTime) {
        return scheduleId + "|" + date + "|" + dayTime;
    }

    static String dayKey(long id, LocalDate date) {
        return id + "|" + date;
    }

    OtFile file(long fileId) {
        for (OtherTest test : otherTests.values()) {
            for (OtFile f : test.files) {
                if (f.id == fileId) {
                    return f;
                }
            }
        }
        return null;
    }

    void logChange(String domain, LocalDate date, String flag, String deviceToken) {
        changes.add(new Change(domain, date, flag, System.currentTimeMillis() / 1000, deviceToken));
    }
}
