/*
 * Keeps the game's local database: the user, friends, libraries, canvas sets, canvases, saved
 * works, palettes and colors, filters, attendance rewards, quests, color combinations and news
 * checks. A single shared instance is reached through getInstance. ensureDatabase has to run
 * before any query, because on first launch it copies the bundled database from assets into the
 * app's database path. Operations fetch the ColorUsDatabase wrapper on each call and return
 * nothing, null or an empty list when it is absent. Server lists are written inside a transaction,
 * either with a key-only insertIgnore followed by a keyed update or with replace. Reads join the
 * content tables with TB_MY_WORK so that each canvas carries the player's saved progress.
 */
package com.valravan.newcolorus.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.AttendanceReward;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.ColorCombination;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.dto.shop.ArtPackageDetailProduct;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.dto.user.UserDetail;
import com.valravan.newcolorus.info.CanvasInfo;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.info.QuestInfo;
import com.valravan.newcolorus.info.TimerInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds no instance fields. All state lives in the database file behind ColorUsDatabase, so this
 * object is only a set of mapping methods between table rows and dto objects.
 */
public class GameDatabase implements BaseColumns {

    /**
     * Returns the instance held by GameDatabaseHolder. The JVM initializes that holder class on
     * the first call here, which creates the instance lazily and only once.
     */
    public static GameDatabase getInstance() { return GameDatabaseHolder.INSTANCE; }

    /**
     * Private, so the holder is the only source of instances.
     */
    private GameDatabase() { }

    /**
     * Looked up on every call instead of being cached in a field. The methods below test the
     * result for null before they use it.
     */
    private ColorUsDatabase getDatabase() {
        return ColorUsDatabase.getInstance();
    }

    /**
     * Call this before any query. When no file exists at the app's database path, the bundled copy
     * from assets is written there. The check only looks at whether the file exists, so an
     * existing file is never replaced or upgraded here.
     */
    public void ensureDatabase() {
        if(!databaseExists()) {
            AppLog.error("디비 없음");
            copyDatabaseFromAssets();
            AppLog.error("디비 복사완료");
        } else {
            AppLog.error("디비 있음");
        }
    }

    /**
     * Closes the wrapper and removes ColorUs.db from disk. Nothing is copied back here; the next
     * ensureDatabase call finds no file and copies the asset again. It returns early when there is
     * no application context or no wrapper, and in that case the file stays in place.
     */
    public void deleteDatabase() {
        Context context = GlobalApplication.getInstance();
        if (ObjectUtils.isNull(context)) return;

        if (getDatabase() == null) return;
        // Closed before the delete so the wrapper is not left working on a file that has been
        // removed.
        getDatabase().close();

        File dbFile = context.getDatabasePath("ColorUs.db");
        if(!ObjectUtils.isNull(dbFile)) {
            dbFile.delete();
        }
    }

    /**
     * Narrows a long row id to int and throws instead of silently wrapping. For example,
     * 3000000000 casts to -1294967296, the round trip differs and IllegalArgumentException is
     * thrown, while 42 passes through unchanged.
     */
    private int toInt(long value) {
        int result = (int)value;
        if ((long)result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }

    /**
     * Returns true when there is no context, so ensureDatabase skips the copy instead of trying it
     * without access to assets.
     */
    private boolean databaseExists() {
        Context context = GlobalApplication.getInstance();
        if (ObjectUtils.isNull(context)) return true;

        File dbFile = context.getDatabasePath("ColorUs.db");
        return dbFile.exists();
    }

    /**
     * Streams assets/db/ColorUs.db into the database path. Any IOException along the way deletes
     * the destination, so a half-written file is not left behind to pass the existence check in
     * ensureDatabase next time.
     */
    private void copyDatabaseFromAssets() {
        Context context = GlobalApplication.getInstance();
        if (ObjectUtils.isNull(context)) return;

        AssetManager manager = context.getAssets();
        InputStream inputStream;
        BufferedInputStream bufferedInputStream;

        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;

        File dbFile = context.getDatabasePath("ColorUs.db");
        File parentFile = dbFile.getParentFile();

        try {
            inputStream = manager.open("db/ColorUs.db");
            bufferedInputStream = new BufferedInputStream(inputStream);

            if (parentFile == null || !parentFile.exists()) {
                dbFile.mkdirs();
            }
            // An existing destination is deleted and recreated empty, so the copy starts from zero
            // bytes.
            if (dbFile.exists()) {
                dbFile.delete();
                dbFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(dbFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            int length;
            byte[] buffer = new byte[1024];

            // read returns -1 at the end of the asset. Each chunk writes only the number of bytes
            // actually read, so a final short chunk of, say, 300 bytes writes 300 bytes and not
            // 1024.
            while ((length = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }

            // Flushed before closing so that bytes still held in the buffer reach the file.
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            fileOutputStream.close();
            bufferedInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            if (dbFile != null) {
                dbFile.delete();
            }
        }
    }

    /**
     * Reads an int by column name. The column must be in the cursor's projection, or an aliased
     * name from the select when one is used. The long, boolean and string readers below look
     * columns up the same way.
     */
    public int getInt(Cursor c, String columnName) {
        return c.getInt(c.getColumnIndex(columnName));
    }

    public long getLong(Cursor c, String columnName) {
        // Used for USER_ID in TB_USER and TB_FRIEND, which is read as a long and not an int.
        return c.getLong(c.getColumnIndex(columnName));
    }

    /**
     * Any nonzero stored value reads as true (2 reads as true) and 0 reads as false. The save
     * methods store flags as 1/0 or as Java booleans through ContentValues.
     */
    public boolean getBoolean(Cursor c, String columnName) {
        return getInt(c, columnName) == 0 ? false : true;
    }

    public String getString(Cursor c, String columnName) {
        return c.getString(c.getColumnIndex(columnName));
    }

    /**
     * Upsert by USER_SEQ: one existence query chooses between update and insert. Nothing happens
     * without a wrapper, and the row id produced by insertUser is not passed back to the caller.
     */
    public void saveUser(User tmpMyUser) {
        if (ObjectUtils.isNull(getDatabase())) return;

        if(existsUser(tmpMyUser.getUserSeq())) {
            updateUser(tmpMyUser);
        } else {
            insertUser(tmpMyUser);
        }
    }

    /**
     * True when a TB_USER row has this seq. The cursor is closed on both paths before returning.
     */
    private boolean existsUser(int user_seq) {
        ColorUsDatabase database = getDatabase();
        if (ObjectUtils.isNull(database)) return false;

        String[] projection = {"USER_SEQ"};
        String selection = "USER_SEQ = " + user_seq;

        Cursor c = database.queryWithSelection("TB_USER", projection, selection);

        if(c.moveToNext()) {
            getInt(c, "USER_SEQ");
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Writes every column, USER_SEQ included, through replace. Null string fields are stored as
     * explicit NULL instead of being left out. The returned row id goes through toInt, which
     * throws if it is outside the int range.
     */
    private int insertUser (User user) {

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return 0;

        ContentValues values = new ContentValues();
        values.put("USER_SEQ", user.getUserSeq());
        if(user.getUserName() != null) {
            values.put("USER_NAME", user.getUserName());
        } else {
            values.putNull("USER_NAME");
        }
        if(user.getProfileOriginalImage() != null) {
            values.put("PROFILE_ORIGINAL_IMAGE", user.getProfileOriginalImage());
        } else {
            values.putNull("PROFILE_ORIGINAL_IMAGE");
        }
        if(user.getProfileThumbnailImage() != null) {
            values.put("PROFILE_THUMBNAIL_IMAGE", user.getProfileThumbnailImage());
        } else {
            values.putNull("PROFILE_THUMBNAIL_IMAGE");
        }
        if(user.getProfileBgImage() != null) {
            values.put("PROFILE_BG_IMAGE", user.getProfileBgImage());
        } else {
            values.putNull("PROFILE_BG_IMAGE");
        }
        if(user.getProfileMessage() != null) {
            values.put("PROFILE_MESSAGE", user.getProfileMessage());
        } else {
            values.putNull("PROFILE_MESSAGE");
        }
        values.put("TOTAL_SCORE", user.getTotalScore());
        values.put("USER_ID", user.getUserId());

        return toInt(database.replace("TB_USER", values));
    }

    /**
     * Overwrites all profile columns, score and id of the row that matches USER_SEQ. Null fields
     * clear the stored value, and USER_SEQ itself is not changed. When no row matches, the only
     * effect is a log line, so a user who may not exist yet should go through saveUser.
     */
    public void updateUser(User user) {
        if (getDatabase() == null) return;

        ContentValues values = new ContentValues();
        if(user.getUserName() != null) {
            values.put("USER_NAME", user.getUserName());
        } else {
            values.putNull("USER_NAME");
        }
        if(user.getProfileOriginalImage() != null) {
            values.put("PROFILE_ORIGINAL_IMAGE", user.getProfileOriginalImage());
        } else {
            values.putNull("PROFILE_ORIGINAL_IMAGE");
        }
        if(user.getProfileThumbnailImage() != null) {
            values.put("PROFILE_THUMBNAIL_IMAGE", user.getProfileThumbnailImage());
        } else {
            values.putNull("PROFILE_THUMBNAIL_IMAGE");
        }
        if(user.getProfileBgImage() != null) {
            values.put("PROFILE_BG_IMAGE", user.getProfileBgImage());
        } else {
            values.putNull("PROFILE_BG_IMAGE");
        }
        if(user.getProfileMessage() != null) {
            values.put("PROFILE_MESSAGE", user.getProfileMessage());
        } else {
            values.putNull("PROFILE_MESSAGE");
        }
        values.put("TOTAL_SCORE", user.getTotalScore());
        values.put("USER_ID", user.getUserId());

        // The seq is concatenated into the where clause as an integer. The other keyed updates and
        // queries in this class build their conditions the same way.
        String selection = "USER_SEQ = " + user.getUserSeq();

        int count = getDatabase().update("TB_USER", values, selection);
        if(count < 1) {
            AppLog.error("DB 저장 안된 유저 _id = " + user.getUserSeq());
        }
    }

    /**
     * Updates only the original and thumbnail image columns and leaves the name, score and message
     * as stored. A null user is ignored.
     */
    public void updateUserProfileImages(User myUser) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if(!ObjectUtils.isNull(myUser)) {
            String where = "USER_SEQ = " + myUser.getUserSeq();

            ContentValues values = new ContentValues();
            values.put("PROFILE_ORIGINAL_IMAGE", myUser.getProfileOriginalImage());
            values.put("PROFILE_THUMBNAIL_IMAGE", myUser.getProfileThumbnailImage());

            database.update("TB_USER", values, where);
        }
    }

    /**
     * Updates only the background image column of the matching user row, and ignores a null user.
     */
    public void updateUserBackgroundImage(User myUser) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if(!ObjectUtils.isNull(myUser)) {
            String where = "USER_SEQ = " + myUser.getUserSeq();

            ContentValues values = new ContentValues();
            values.put("PROFILE_BG_IMAGE", myUser.getProfileBgImage());

            database.update("TB_USER", values, where);
        }
    }

    /**
     * Returns null for seq 0, for a missing wrapper and for a missing row, so callers must check
     * the result. When a row is found, every User field is filled from TB_USER.
     */
    public User getUser(int _id) {
        User user = null;

        if (getDatabase() == null) return null;

        // Seq 0 is rejected before any query is run.
        if(_id == 0) return null;

        String selection = "USER_SEQ = " + _id;

        Cursor c = getDatabase().queryWithSelection("TB_USER", null, selection);

        if (c.moveToNext()) {
            user = new User();
            user.setUserSeq(getInt(c, "USER_SEQ"));
            user.setUserName(getString(c, "USER_NAME"));
            user.setProfileOriginalImage(getString(c, "PROFILE_ORIGINAL_IMAGE"));
            user.setProfileThumbnailImage(getString(c, "PROFILE_THUMBNAIL_IMAGE"));
            user.setProfileBgImage(getString(c, "PROFILE_BG_IMAGE"));
            user.setProfileMessage(getString(c, "PROFILE_MESSAGE"));
            user.setTotalScore(getInt(c, "TOTAL_SCORE"));
            user.setUserId(getLong(c, "USER_ID"));
        } else {
            AppLog.error("DB 저장 안된 유저 _id = " + _id);
        }
        c.close();

        return user;
    }

    /**
     * Refreshes the friend list by soft deletion. First every row is flagged DEL_YN 'Y', then each
     * friend in the list is upserted with DEL_YN 'N'. getFriends reads only 'N' rows, so friends
     * missing from this list drop out of reads. Their rows, HEART_SEND_DATE included, stay in the
     * table and show again if they return. userList must be non-null because its size is logged
     * first.
     */
    public void saveFriends(ArrayList<UserDetail> userList) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        // Runs before beginTransaction, so the deletion flags are written separately from the
        // batch of friend writes below.
        markFriendsDeleted();
        try {
            AppLog.debug("facebook friend db : " + userList.size());
            database.beginTransaction();

            for(UserDetail user : userList) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("USER_SEQ", user.getUserSeq());

                ContentValues values = new ContentValues();
                values.put("USER_ID", user.getUserId());

                values.put("UUID", user.getUuid());
                values.put("IS_APP_REGISTERED", user.isAppRegistered() ? 1 : 0);
                values.put("USER_NAME", user.getUserName());
                values.put("TOTAL_SCORE", user.getTotalScore());
                values.put("PROFILE_THUMBNAIL_IMAGE", user.getProfileThumbnailImage());
                values.put("TALK_OS", user.getTalkos());
                values.put("IS_ALLOWED_MSG", user.isAllowMsg() ? 1 : 0);
                values.put("DEL_YN", "N");

                String where = "USER_SEQ = " + user.getUserSeq();

                // A key-only insertIgnore followed by an update on the same seq. The update writes
                // the listed columns, while columns it does not list, such as HEART_SEND_DATE,
                // keep whatever the row already held.
                database.insertIgnore("TB_FRIEND", keyValues);
                database.update("TB_FRIEND", values, where);
                AppLog.debug("facebook friend db add : " + user.getUserName());
            }

            // Reached only after every friend in the list was written. endTransaction in the
            // finally block runs either way.
            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores the heart send date on the friend's TB_FRIEND row. saveFriends does not write this
     * column, so the date survives friend list refreshes.
     */
    public void updateHeartSendDate(UserDetail user) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if(!ObjectUtils.isNull(user)) {
            String where = "USER_SEQ = " + user.getUserSeq();

            ContentValues values = new ContentValues();
            values.put("HEART_SEND_DATE", user.getHeartSendDate());

            database.update("TB_FRIEND", values, where);
        }
    }

    /**
     * Returns the friends whose DEL_YN is 'N', in the order the table returns them. Without a
     * wrapper it returns an empty list, never null.
     */
    public ArrayList<UserDetail> getFriends() {
        ArrayList<UserDetail> users;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return new ArrayList<>();

        users = new ArrayList<>();

        StringBuilder where = new StringBuilder();
        where.append("DEL_YN = 'N'");

        Cursor c = database.queryWithSelection("TB_FRIEND", null, where.toString());

        while (c.moveToNext()) {
            UserDetail user = new UserDetail();
            user.setUserSeq(getInt(c, "USER_SEQ"));
            user.setUserName(getString(c, "USER_NAME"));
            user.setUserId(getLong(c, "USER_ID"));
            user.setUuid(getString(c, "UUID"));
            user.setAppRegistered(getBoolean(c, "IS_APP_REGISTERED"));
            user.setProfileThumbnailImage(getString(c, "PROFILE_THUMBNAIL_IMAGE"));
            user.setTalkos(getString(c, "TALK_OS"));
            user.setAllowMsg(getBoolean(c, "IS_ALLOWED_MSG"));
            user.setHeartSendDate(getString(c, "HEART_SEND_DATE"));
            user.setTotalScore(getInt(c, "TOTAL_SCORE"));

            users.add(user);
        }

        return users;
    }

    /**
     * The null where clause targets every row of TB_FRIEND, so every friend is flagged until
     * saveFriends writes 'N' back.
     */
    private void markFriendsDeleted() {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");

        database.update("TB_FRIEND", values, null);
    }

    /**
     * Upserts server libraries in one transaction, using the same key-only insert then keyed
     * update as saveFriends. Enum fields are stored as ordinals, with 0 when the enum is null;
     * getLibrary and getLibrariesByType map ordinals outside the enum back to its first constant.
     * A null list is ignored.
     */
    public void saveLibraries(ArrayList<Library> libraries) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(libraries)) return;

        try {
            database.beginTransaction();

            for(Library library : libraries) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("LIBRARY_SEQ", library.getSeq());

                ContentValues values = new ContentValues();
                values.put("LIBRARY_SEQ", library.getSeq());
                // A null library type stores ordinal 0, which reads back as the first LibraryType.
                values.put("LIBRARY_TYPE", ObjectUtils.isNull(library.getLibraryType())?0:library.getLibraryType().ordinal());
                values.put("TITLE", library.getTitle());
                values.put("IMAGE_PATH", library.getImagePath());
                values.put("COLOR_CODE", library.getColorCode());
                values.put("GRADATION_CODE", library.getGradationCode());
                values.put("CLOUD", library.getCloud());
                values.put("MARGIN", library.getMargin());
                values.put("REWARD_VERSION", library.getRewardVersion());
                values.put("IS_REWARD", library.isReward() ? 1 : 0);
                values.put("TOTAL_COUNT", library.getTotalCount());
                values.put("CLEAR_COUNT", library.getClearCount());
                values.put("LIB_ORDER", library.getOrder());
                // IS_NEW holds the fresh flag, and the readers map it back through setFresh.
                values.put("IS_NEW", library.isFresh());
                values.put("MONEY_TYPE", ObjectUtils.isNull(library.getMoneyType())?0:library.getMoneyType().ordinal());
                values.put("INCREASE", library.getIncrease());
                values.put("INCREASE", library.getIncrease());
                values.put("IS_CANVAS_COMPLETE_PACKAGE", library.isPackageReward() ? 1 : 0);

                String where = "LIBRARY_SEQ = " + library.getSeq();

                database.insertIgnore("TB_LIBRARY", keyValues);
                // CLEAR_COUNT and IS_REWARD are written from the server object. Values stored
                // locally by updateLibraryClearCount and setLibraryReward are replaced on each
                // sync.
                database.update("TB_LIBRARY", values, where);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the libraries of one type that have at least one canvas set, ordered by LIB_ORDER
     * then seq. Returns null when the wrapper or the type is missing. Each library's highlight
     * color is the gradation code of the library after it, and the last one wraps to the first.
     * For A, B, C, A gets B's code, B gets C's and C gets A's; a single library gets its own code.
     */
    public ArrayList<Library> getLibrariesByType(Library.LibraryType type) {
        ArrayList<Library> libraries;

        if (ObjectUtils.isNull(getDatabase())) return null;

        if (ObjectUtils.isNull(type)) return null;

        // The join with the grouped TB_CANVAS_SET subquery keeps only libraries that some canvas
        // set refers to. The GROUP BY keeps each library to one row however many sets it has.
        String sql = "SELECT A.* FROM TB_LIBRARY A, (SELECT LIBRARY_SEQ FROM TB_CANVAS_SET GROUP BY LIBRARY_SEQ)B WHERE A.LIBRARY_SEQ = B.LIBRARY_SEQ AND LIBRARY_TYPE = " + type.ordinal() + " " +
                "ORDER BY LIB_ORDER, LIBRARY_SEQ";

        Cursor c = getDatabase().rawQuery(sql);

        libraries = new ArrayList<>();

        Library preLibrary = null;
        while (c.moveToNext()) {
            Library library = new Library();
            library.setSeq(getInt(c, "LIBRARY_SEQ"));
            // An ordinal at or beyond the enum's size, for example 7 when there are 3 constants,
            // falls back to values()[0] instead of throwing.
            int libraryType = getInt(c, "LIBRARY_TYPE");
            library.setLibraryType(libraryType < Library.LibraryType.values().length ?
                    Library.LibraryType.values()[libraryType]:Library.LibraryType.values()[0]);
            library.setTitle(getString(c, "TITLE"));
            library.setImagePath(getString(c, "IMAGE_PATH"));
            library.setColorCode(getString(c, "COLOR_CODE"));
            library.setGradationCode(getString(c, "GRADATION_CODE"));
            library.setCloud(getInt(c, "CLOUD"));
            library.setMargin(getInt(c, "MARGIN"));
            library.setRewardVersion(getInt(c, "REWARD_VERSION"));
            library.setReward(getBoolean(c, "IS_REWARD"));
            library.setTotalCount(getInt(c, "TOTAL_COUNT"));
            library.setClearCount(getInt(c, "CLEAR_COUNT"));
            library.setOrder(getInt(c, "LIB_ORDER"));
            library.setFresh(getBoolean(c, "IS_NEW"));
            // The money type uses the same range fallback to the first MoneyType constant.
            int moneyType = getInt(c, "MONEY_TYPE");
            library.setMoneyType(moneyType < MoneyInfo.MoneyType.values().length ?
                    MoneyInfo.MoneyType.values()[moneyType]:MoneyInfo.MoneyType.values()[0]);
            library.setIncrease(getInt(c, "INCREASE"));
            library.setPackageReward(getBoolean(c, "IS_CANVAS_COMPLETE_PACKAGE"));

            // 이전 라이브러리에 다음 라이브러리의 그라데이션 코드 연결
            if(preLibrary != null) {
                preLibrary.setHighlightColor(library.getGradationCode());
            }
            libraries.add(library);
            preLibrary = library;
        }

        // 마지막 라이브러리는 첫 번째 라이브러리와 연결
        if(preLibrary != null) {
            preLibrary.setHighlightColor(libraries.get(0).getGradationCode());
        }
        return libraries;
    }

    /**
     * A light list of every library with only seq, title and color code filled in, ordered by
     * type, then LIB_ORDER, then seq. Unlike getLibrariesByType, it includes libraries that have
     * no canvas sets.
     */
    public ArrayList<Library> getLibraryList() {
        ArrayList<Library> libraries;

        if (ObjectUtils.isNull(getDatabase())) return null;

        String[] projection = {"LIBRARY_SEQ", "TITLE", "COLOR_CODE"};

        Cursor c = getDatabase().queryWithGroup("TB_LIBRARY", projection, null, null, null, null, "LIBRARY_TYPE,LIB_ORDER,LIBRARY_SEQ");

        libraries = new ArrayList<>();

        while (c.moveToNext()) {
            Library library = new Library();
            library.setSeq(getInt(c, "LIBRARY_SEQ"));
            library.setTitle(getString(c, "TITLE"));
            library.setColorCode(getString(c, "COLOR_CODE"));

            libraries.add(library);
        }

        return libraries;
    }

    /**
     * Reads one library with all of its fields, or returns null when no row matches. It does not
     * require canvas sets and leaves the highlight color unset. Type and money ordinals outside
     * their enums fall back to the first constant.
     */
    public Library getLibrary(int libraryID) {
        Library library = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String selection = "LIBRARY_SEQ = " + libraryID;

        Cursor c = database.queryWithSelection("TB_LIBRARY", null, selection);

        if (c.moveToNext()) {
            library = new Library();
            library.setSeq(getInt(c, "LIBRARY_SEQ"));
            int libraryType = getInt(c, "LIBRARY_TYPE");
            library.setLibraryType(libraryType < Library.LibraryType.values().length ?
                    Library.LibraryType.values()[libraryType]:Library.LibraryType.values()[0]);
            library.setTitle(getString(c, "TITLE"));
            library.setImagePath(getString(c, "IMAGE_PATH"));
            library.setColorCode(getString(c, "COLOR_CODE"));
            library.setGradationCode(getString(c, "GRADATION_CODE"));
            library.setCloud(getInt(c, "CLOUD"));
            library.setMargin(getInt(c, "MARGIN"));
            library.setRewardVersion(getInt(c, "REWARD_VERSION"));
            library.setReward(getBoolean(c, "IS_REWARD"));
            library.setTotalCount(getInt(c, "TOTAL_COUNT"));
            library.setClearCount(getInt(c, "CLEAR_COUNT"));
            library.setOrder(getInt(c, "LIB_ORDER"));
            library.setFresh(getBoolean(c, "IS_NEW"));
            int moneyType = getInt(c, "MONEY_TYPE");
            library.setMoneyType(moneyType < MoneyInfo.MoneyType.values().length ?
                    MoneyInfo.MoneyType.values()[moneyType]:MoneyInfo.MoneyType.values()[0]);
            library.setIncrease(getInt(c, "INCREASE"));
            library.setPackageReward(getBoolean(c, "IS_CANVAS_COMPLETE_PACKAGE"));
        }

        return library;
    }

    /**
     * Returns the localized form of the stored title, or null when no row matches. If several rows
     * matched, the last one would win.
     */
    public String getLibraryTitle(int libraryID) {
        String libraryTitle = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String[] projection = {"TITLE"};

        String selection = "LIBRARY_SEQ = " + libraryID;

        Cursor c = database.queryWithSelection("TB_LIBRARY", projection, selection);

        while (c.moveToNext()) {
            // A temporary Library is built only to reuse its getLocalizedTitle conversion of the
            // raw title.
            Library singleLibrary = new Library();
            singleLibrary.setTitle(getString(c, "TITLE"));
            libraryTitle = singleLibrary.getLocalizedTitle();
        }

        return libraryTitle;
    }

    /**
     * Parses the stored COLOR_CODE string into a color int through AndroidUtils.parseColor.
     * Returns 0 when there is no row or no wrapper.
     */
    public int getLibraryColor(int libraryID) {
        int libraryColor = 0;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return 0;

        String[] projection = {"COLOR_CODE"};

        String selection = "LIBRARY_SEQ = " + libraryID;

        Cursor c = database.queryWithSelection("TB_LIBRARY", projection, selection);

        while (c.moveToNext()) {
            libraryColor = AndroidUtils.parseColor(getString(c, "COLOR_CODE"));
        }

        return libraryColor;
    }

    /**
     * Gradation color of the first library across all types, ordered by LIB_ORDER then seq.
     * Returns 0 when the table is empty.
     */
    public int getFirstGradationColor() {
        int libraryColor = 0;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return 0;

        Cursor c = database.queryWithGroup("TB_LIBRARY", null, null, null, null, null, "LIB_ORDER,LIBRARY_SEQ");

        if (c.moveToNext()) {
            libraryColor = AndroidUtils.parseColor(getString(c, "GRADATION_CODE"));
        }

        return libraryColor;
    }

    /**
     * 라이브러리의 완료 캔버스 수를 다시 계산
     */
    public void updateLibraryClearCount(int libraryID) {
        // Counts the library's canvases whose PUB_THUMB_PATH is not null, as written by
        // updateCanvasPublish or saveCanvases, and stores that count in CLEAR_COUNT. It has to run
        // again after those writes for the count to follow them.
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        // Example: a library with two sets of three canvases, four of which have a published
        // thumbnail, gets CLEAR_COUNT 4. A library with no matching canvases gets 0.
        String sql = "UPDATE TB_LIBRARY SET CLEAR_COUNT = " +
                "(SELECT COUNT(*) FROM TB_CANVAS_SET A, TB_CANVAS B WHERE A.CANVAS_SET_SEQ = B.CANVAS_SET_SEQ AND A.LIBRARY_SEQ = " + libraryID + " AND B.PUB_THUMB_PATH NOT NULL)" +
                " WHERE LIBRARY_SEQ = " + libraryID;

         database.executeSql(sql);
    }

    /**
     * Marks the library's reward as received. saveLibraries overwrites the flag with the server's
     * IS_REWARD on the next sync.
     */
    public void setLibraryReward(int libraryID) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("IS_REWARD", true);

        String selection = "LIBRARY_SEQ = " + libraryID;

        database.update("TB_LIBRARY", values, selection);
    }

    /**
     * Deletes every library whose seq is not in the given list; for example, seqs 3 and 7 build
     * LIBRARY_SEQ NOT IN (3,7). Only TB_LIBRARY is touched. Canvas sets and canvases are pruned by
     * their own NotIn methods.
     */
    public void deleteLibrariesNotIn(ArrayList<Library> libraries) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(libraries)) return;

        ArrayList<Integer> libraryIDList = new ArrayList<>();
        for(Library library : libraries) {
            libraryIDList.add(library.getSeq());
        }

        // TextUtils.join puts commas between the seqs and adds no quotes, since the seqs are
        // integers.
        String where = "LIBRARY_SEQ NOT IN (" + TextUtils.join(",", libraryIDList) + ")";
        int cnt = database.delete("TB_LIBRARY", where);
        AppLog.error("라이브러리 " + cnt + "개 삭제됨");
    }

    /**
     * Upserts canvas sets in one transaction with a key-only insert then a keyed update. IS_NEW
     * holds the set's locked flag, and the readers map it back through setLocked. A null money
     * type stores ordinal 0.
     */
    public void saveCanvasSets(ArrayList<CanvasSet> sets) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(sets)) return;

        try {
            database.beginTransaction();

            for(CanvasSet set : sets) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("CANVAS_SET_SEQ", set.getCanvasSetSeq());

                ContentValues values = new ContentValues();
                values.put("LIBRARY_SEQ", set.getLibrarySeq());
                values.put("TITLE", set.getTitle());
                values.put("SET_ORDER", set.getSetOrder());
                values.put("IS_FREE", set.isFree());
                values.put("IS_HAVE", set.isOwned());
                values.put("MONEY_TYPE", ObjectUtils.isNull(set.getMoneyType())?0:set.getMoneyType().ordinal());
                values.put("BUY_PRICE", set.getBuyPrice());
                values.put("IS_NEW", set.isLocked());
                values.put("CASH", set.getCash());
                values.put("ORIGIN_CASH", set.getOriginCash());
                values.put("PRODUCT_SEQ", set.getProductSeq());
                values.put("PRODUCT_CODE", set.getProductCode());

                String where = "CANVAS_SET_SEQ = " + set.getCanvasSetSeq();

                // The update writes IS_HAVE from the server object, so ownership stored locally by
                // setCanvasSetHave or setArtPackageHave is replaced by the server's value on each
                // sync.
                database.insertIgnore("TB_CANVAS_SET", keyValues);
                database.update("TB_CANVAS_SET", values, where);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Upserts canvases in one transaction. FILE_PATH and SUB_FILE_PATH are not among the written
     * columns, so local paths stored by setCanvasFilePath and setCanvasSubFilePath survive a
     * resync of an existing canvas. The PUB_ columns are overwritten with whatever the server
     * object carries.
     */
    public void saveCanvases(ArrayList<Canvas2> canvases) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(canvases)) return;

        try {
            database.beginTransaction();

            for(Canvas2 canvas : canvases) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("CANVAS_SEQ", canvas.getCanvasSeq());

                ContentValues values = new ContentValues();
                values.put("CANVAS_SET_SEQ", canvas.getCanvasSetSeq());
                values.put("CANVAS_NAME", canvas.getCanvasName());
                values.put("ORIGIN_PATH", canvas.getImagePath());
                values.put("THUMB_PATH", canvas.getImageThumb());
                values.put("SUB_IMG_PATH", canvas.getSubImagePath());
                values.put("DIFFICULTY", canvas.getDifficulty());
                values.put("PUB_THUMB_PATH", canvas.getThumbPath());
                values.put("PUB_ORIGIN_PATH", canvas.getFilePath());
                values.put("PUB_REG_DATE", canvas.getRegDate());
                values.put("CAN_ORDER", canvas.getOrder());

                String where = "CANVAS_SEQ = " + canvas.getCanvasSeq();

                // Key-only insertIgnore first, so the keyed update below has a row to write into
                // on a canvas's first sync.
                database.insertIgnore("TB_CANVAS", keyValues);
                database.update("TB_CANVAS", values, where);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 캔버스 하나를 saveCanvases와 같은 방식으로 저장 (CANVAS_SEQ 기준 upsert)
     */
    public void saveCanvas(Canvas2 canvas) {
        // A null canvas is ignored. Otherwise it goes through the same transaction and upsert as a
        // one-element list.
        if (ObjectUtils.isNull(canvas)) return;

        ArrayList<Canvas2> canvases = new ArrayList<>();
        canvases.add(canvas);
        saveCanvases(canvases);
    }

    /**
     * Builds the sets of one library. Each set is filled with its canvases, and each canvas
     * carries the player's basic work. Returns null for library id 0 or a missing wrapper, and an
     * empty list when the library has no sets.
     */
    public ArrayList<CanvasSet> getCanvasSets(int libraryID, String libraryTitle) {
        ArrayList<CanvasSet> sets;

        if (getDatabase() == null) return null;

        if (libraryID == 0) return null;

        // The inner query orders rows by set order then canvas order, so all rows of one set
        // arrive together. The LEFT JOIN keeps canvases that have no matching work and leaves
        // MY_WORK_SEQ null for them. IS_TODAY holds the CanvasType ordinal written by
        // insertMyWork; this query matches 0, loadPaidCanvas matches 1 and loadContestCanvas
        // matches 2.
        String sql = "SELECT AA.*, MY_WORK_SEQ, REG_DATE, UP_DATE, PIXEL_FILE_NAME, IMAGE_KEY, IS_PUBLISH, LINE_SEQ, FIRST_POSITION, RECENT_COLORS, RECENT_PALETTES, TOUCH_COUNT, SELECT_COLOR_PAGE, SELECT_COLOR_SEQ, IS_TODAY, TODAY_DATE, USE_HEART_CNT, USE_JEWEL_CNT " +
                "FROM (SELECT A.LIBRARY_SEQ, A.TITLE, A.SET_ORDER, A.IS_FREE, A.IS_HAVE, A.MONEY_TYPE, A.BUY_PRICE, A.IS_NEW, A.CASH, A.ORIGIN_CASH, A.PRODUCT_SEQ, A.PRODUCT_CODE, B.* FROM TB_CANVAS_SET A, TB_CANVAS B WHERE A.CANVAS_SET_SEQ = B.CANVAS_SET_SEQ AND LIBRARY_SEQ = " + libraryID + " ORDER BY A.SET_ORDER, B.CAN_ORDER) AA LEFT JOIN TB_MY_WORK C " +
                "ON AA.CANVAS_SEQ = C.CANVAS_SEQ AND C.IS_TODAY = 0;";

        Cursor c = getDatabase().rawQuery(sql);

        sets = new ArrayList<>();

        CanvasSet singleSet = null;
        while (c.moveToNext()) {
            int setSeq = getInt(c, "CANVAS_SET_SEQ");
            // A new CanvasSet starts whenever the set seq differs from the previous row. Seqs 5,
            // 5, 8 give two sets, the first with two canvases and the second with one.
            if (ObjectUtils.isNull(singleSet) || singleSet.getCanvasSetSeq() != setSeq) {
                singleSet = new CanvasSet();
                singleSet.setCanvasSetSeq(setSeq);
                singleSet.setLibrarySeq(getInt(c, "LIBRARY_SEQ"));
                singleSet.setTitle(getString(c, "TITLE"));
                singleSet.setSetOrder(getInt(c, "SET_ORDER"));
                singleSet.setFree(getBoolean(c, "IS_FREE"));
                singleSet.setOwned(getBoolean(c, "IS_HAVE"));
                // There is no range check here, so the stored ordinal must be a valid MoneyType
                // index.
                singleSet.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
                singleSet.setBuyPrice(getInt(c, "BUY_PRICE"));
                singleSet.setLocked(getBoolean(c, "IS_NEW"));
                singleSet.setCash(getInt(c, "CASH"));
                singleSet.setOriginCash(getInt(c, "ORIGIN_CASH"));
                singleSet.setProductSeq(getInt(c, "PRODUCT_SEQ"));
                singleSet.setProductCode(getString(c, "PRODUCT_CODE"));
                sets.add(singleSet);
            }

            Canvas2 canvas = new Canvas2();
            canvas.setCanvasSeq(getInt(c, "CANVAS_SEQ"));
            canvas.setCanvasSetSeq(setSeq);
            // ranking receives the library seq and volume the set order. getMyWorks, getCanvas and
            // the load methods use the same mapping. seriesName takes the caller's libraryTitle
            // and not a stored column.
            canvas.setRanking(singleSet.getLibrarySeq());
            canvas.setCanvasName(getString(c, "CANVAS_NAME"));
            canvas.setImagePath(getString(c, "ORIGIN_PATH"));
            canvas.setImageThumb(getString(c, "THUMB_PATH"));
            canvas.setSubImagePath(getString(c, "SUB_IMG_PATH"));
            canvas.setMaskPath(getString(c, "SUB_FILE_PATH"));
            canvas.setImageSource(getString(c, "FILE_PATH"));
            canvas.setDifficulty(getInt(c, "DIFFICULTY"));
            canvas.setThumbPath(getString(c, "PUB_THUMB_PATH"));
            canvas.setFilePath(getString(c, "PUB_ORIGIN_PATH"));
            canvas.setRegDate(getString(c, "PUB_REG_DATE"));
            canvas.setOrder(getInt(c, "CAN_ORDER"));
            canvas.setVolume(singleSet.getSetOrder());
            canvas.setSeriesName(libraryTitle);

            MyWork work = new MyWork();

            if(!c.isNull(c.getColumnIndex("MY_WORK_SEQ"))) {
                work.setCanvasSeq(canvas.getCanvasSeq());
                work.setMyWorkSeq(getInt(c, "MY_WORK_SEQ"));
                work.setRegDate(getString(c, "REG_DATE"));
                work.setUpDate(getString(c, "UP_DATE"));
                work.setPixelFileName(getString(c, "PIXEL_FILE_NAME"));
                work.setImageKey(getString(c, "IMAGE_KEY"));
                work.setPublished(getBoolean(c, "IS_PUBLISH"));
                work.setLineSeq(getInt(c, "LINE_SEQ"));
                // First position and color page are stored as ordinals and read back without a
                // range check.
                work.setFirstPosition(MyWork.MyWorkFirstPosition.values()[getInt(c, "FIRST_POSITION")]);
                work.setRecentColors(getString(c, "RECENT_COLORS"));
                work.setRecentPalettes(getString(c, "RECENT_PALETTES"));
                work.setTouchCount((getInt(c, "TOUCH_COUNT")));
                work.setSelectColorPage(PaletteInfo.PalettePage.values()[getInt(c, "SELECT_COLOR_PAGE")]);
                work.setSelectColorSeq(getInt(c, "SELECT_COLOR_SEQ"));
                work.setTodayDate(getString(c, "TODAY_DATE"));
                work.setUseHeartCnt(getInt(c, "USE_HEART_CNT"));
                work.setUseJewelCnt(getInt(c, "USE_JEWEL_CNT"));
            } else {
                work.setLineSeq(1);
                work.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
                work.setSelectColorPage(PaletteInfo.PalettePage.BASIC);
                work.setSelectColorSeq(1);
            }
            // Set on both branches, so every work reached from this library view is saved later as
            // the BASIC type.
            work.setCanvasType(CanvasInfo.CanvasType.BASIC);

            canvas.setWork(work);

            singleSet.addItem(canvas);
        }

        return sets;
    }

    /**
     * Library seq of a canvas set, or 0 when the set or the wrapper is missing.
     */
    public int getCanvasSetLibrarySeq(int setSeq) {
        int librarySeq = 0;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return 0;

        String[] projection = {"LIBRARY_SEQ"};

        String selection = "CANVAS_SET_SEQ = " + setSeq;

        Cursor c = database.queryWithSelection("TB_CANVAS_SET", projection, selection);

        while (c.moveToNext()) {
            librarySeq = getInt(c, "LIBRARY_SEQ");
        }

        return librarySeq;
    }

    /**
     * Lists the player's unpublished basic works, newest UP_DATE first, each joined to its canvas,
     * set and library. The inner joins leave out works whose canvas, set or library row is gone.
     * Without a wrapper it returns an empty list, never null.
     */
    public ArrayList<Canvas2> getMyWorks() {
        ArrayList<Canvas2> works;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return new ArrayList<>();

        // The canvas thumbnail is aliased C_THUMB_PATH because TB_MY_WORK has its own THUMB_PATH
        // column, written by setMyWorkThumbPath, which A.* brings in under the plain name.
        String sql = "SELECT A.*, CANVAS_SET_SEQ, CANVAS_NAME, ORIGIN_PATH, BB.THUMB_PATH AS C_THUMB_PATH, FILE_PATH, DIFFICULTY, PUB_THUMB_PATH, PUB_ORIGIN_PATH, PUB_REG_DATE, LIBRARY_SEQ, SET_ORDER, IS_HAVE, CAN_ORDER, TITLE, SUB_IMG_PATH, SUB_FILE_PATH "+
                "FROM TB_MY_WORK A, (SELECT B.*, C.LIBRARY_SEQ, C.SET_ORDER, C.IS_HAVE, D.TITLE " +
                "FROM TB_CANVAS B, TB_CANVAS_SET C, TB_LIBRARY D " +
                "WHERE B.CANVAS_SET_SEQ = C.CANVAS_SET_SEQ AND C.LIBRARY_SEQ = D.LIBRARY_SEQ) BB " +
                "WHERE A.CANVAS_SEQ=BB.CANVAS_SEQ AND A.IS_PUBLISH = 0 AND A.IS_TODAY = 0 ORDER BY UP_DATE DESC;";

        Cursor c = database.rawQuery(sql);

        works = new ArrayList<>();

        while (c.moveToNext()) {
            Canvas2 work = new Canvas2();
            work.setCanvasSeq(getInt(c, "CANVAS_SEQ"));
            work.setCanvasSetSeq(getInt(c, "CANVAS_SET_SEQ"));
            work.setCanvasName(getString(c, "CANVAS_NAME"));
            work.setImagePath(getString(c, "ORIGIN_PATH"));
            work.setImageThumb(getString(c, "C_THUMB_PATH"));
            work.setImageSource(getString(c, "FILE_PATH"));
            work.setSubImagePath(getString(c, "SUB_IMG_PATH"));
            work.setMaskPath(getString(c, "SUB_FILE_PATH"));
            work.setDifficulty(getInt(c, "DIFFICULTY"));
            work.setRanking(getInt(c, "LIBRARY_SEQ"));
            work.setThumbPath(getString(c, "PUB_THUMB_PATH"));
            work.setFilePath(getString(c, "PUB_ORIGIN_PATH"));
            work.setRegDate(getString(c, "PUB_REG_DATE"));
            work.setOrder(getInt(c, "CAN_ORDER"));
            work.setVolume(getInt(c, "SET_ORDER"));
            work.setSeriesName(getString(c, "TITLE"));
            // available mirrors the IS_HAVE ownership flag of the canvas's set.
            work.setAvailable(getBoolean(c, "IS_HAVE"));

            MyWork myWork = new MyWork();

            if(!c.isNull(c.getColumnIndex("MY_WORK_SEQ"))) {
                myWork.setCanvasSeq(work.getCanvasSeq());
                myWork.setMyWorkSeq(getInt(c, "MY_WORK_SEQ"));
                myWork.setRegDate(getString(c, "REG_DATE"));
                myWork.setUpDate(getString(c, "UP_DATE"));
                myWork.setPixelFileName(getString(c, "PIXEL_FILE_NAME"));
                myWork.setImageKey(getString(c, "IMAGE_KEY"));
                myWork.setPublished(getBoolean(c, "IS_PUBLISH"));
                myWork.setLineSeq(getInt(c, "LINE_SEQ"));
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.values()[getInt(c, "FIRST_POSITION")]);
                myWork.setRecentColors(getString(c, "RECENT_COLORS"));
                myWork.setRecentPalettes(getString(c, "RECENT_PALETTES"));
                myWork.setTouchCount((getInt(c, "TOUCH_COUNT")));
                myWork.setSelectColorPage(PaletteInfo.PalettePage.values()[getInt(c, "SELECT_COLOR_PAGE")]);
                myWork.setSelectColorSeq(getInt(c, "SELECT_COLOR_SEQ"));
                myWork.setTodayDate(getString(c, "TODAY_DATE"));
                myWork.setUseHeartCnt(getInt(c, "USE_HEART_CNT"));
                myWork.setUseJewelCnt(getInt(c, "USE_JEWEL_CNT"));
            } else {
                myWork.setLineSeq(1);
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
                myWork.setSelectColorPage(PaletteInfo.PalettePage.BASIC);
                myWork.setSelectColorSeq(1);
            }
            myWork.setCanvasType(CanvasInfo.CanvasType.BASIC);

            work.setWork(myWork);

            works.add(work);
        }

        return works;
    }

    /**
     * Reads the fields of one canvas set without its canvases. Returns null when the set is
     * missing.
     */
    public CanvasSet getCanvasSet(int setSeq) {
        CanvasSet canvasSet = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String selection = "CANVAS_SET_SEQ = " + setSeq;
        Cursor c = database.queryWithSelection("TB_CANVAS_SET", null, selection);

        if (c.moveToNext()) {
            canvasSet = new CanvasSet();
            canvasSet.setCanvasSetSeq(setSeq);
            canvasSet.setLibrarySeq(getInt(c, "LIBRARY_SEQ"));
            canvasSet.setTitle(getString(c, "TITLE"));
            canvasSet.setSetOrder(getInt(c, "SET_ORDER"));
            canvasSet.setFree(getBoolean(c, "IS_FREE"));
            canvasSet.setOwned(getBoolean(c, "IS_HAVE"));
            canvasSet.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            canvasSet.setBuyPrice(getInt(c, "BUY_PRICE"));
            canvasSet.setLocked(getBoolean(c, "IS_NEW"));
            canvasSet.setCash(getInt(c, "CASH"));
            canvasSet.setOriginCash(getInt(c, "ORIGIN_CASH"));
            canvasSet.setProductSeq(getInt(c, "PRODUCT_SEQ"));
            canvasSet.setProductCode(getString(c, "PRODUCT_CODE"));
        }

        return canvasSet;
    }

    /**
     * Returns one canvas with its library title and its most recently updated basic work. Returns
     * null when the canvas, its set or its library row is missing. ORDER BY UP_DATE DESC LIMIT 1
     * picks the newest work when several match.
     */
    public Canvas2 getCanvas(int canvasSeq) {
        Canvas2 work = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        // Inside the subquery the alias C names TB_LIBRARY, and outside it names TB_MY_WORK. The
        // scopes are separate, so C.TITLE and C.UP_DATE refer to different tables.
        String sql = "SELECT AA.*, MY_WORK_SEQ, REG_DATE, UP_DATE, PIXEL_FILE_NAME, IMAGE_KEY, IS_PUBLISH, LINE_SEQ, FIRST_POSITION, RECENT_COLORS, RECENT_PALETTES, TOUCH_COUNT, SELECT_COLOR_PAGE, SELECT_COLOR_SEQ, IS_TODAY, TODAY_DATE, USE_HEART_CNT, USE_JEWEL_CNT "+
                "FROM (SELECT A.LIBRARY_SEQ, A.SET_ORDER, A.IS_HAVE, C.TITLE, B.* FROM TB_CANVAS_SET A, TB_CANVAS B, TB_LIBRARY C WHERE A.CANVAS_SET_SEQ = B.CANVAS_SET_SEQ AND A.LIBRARY_SEQ = C.LIBRARY_SEQ AND B.CANVAS_SEQ = " + canvasSeq + ") AA LEFT JOIN TB_MY_WORK C "+
                "ON AA.CANVAS_SEQ = C.CANVAS_SEQ AND C.IS_TODAY = 0 " +
                "ORDER BY C.UP_DATE DESC LIMIT 1;";

        Cursor c = database.rawQuery(sql);

        if (c.moveToNext()) {
            work = new Canvas2();
            work.setCanvasSeq(getInt(c, "CANVAS_SEQ"));
            work.setCanvasSetSeq(getInt(c, "CANVAS_SET_SEQ"));
            work.setCanvasName(getString(c, "CANVAS_NAME"));
            work.setImagePath(getString(c, "ORIGIN_PATH"));
            work.setImageThumb(getString(c, "THUMB_PATH"));
            work.setSubImagePath(getString(c, "SUB_IMG_PATH"));
            work.setMaskPath(getString(c, "SUB_FILE_PATH"));
            work.setImageSource(getString(c, "FILE_PATH"));
            work.setDifficulty(getInt(c, "DIFFICULTY"));
            work.setRanking(getInt(c, "LIBRARY_SEQ"));
            work.setThumbPath(getString(c, "PUB_THUMB_PATH"));
            work.setFilePath(getString(c, "PUB_ORIGIN_PATH"));
            work.setRegDate(getString(c, "PUB_REG_DATE"));
            work.setOrder(getInt(c, "CAN_ORDER"));
            work.setVolume(getInt(c, "SET_ORDER"));
            work.setSeriesName(getString(c, "TITLE"));
            work.setAvailable(getBoolean(c, "IS_HAVE"));

            MyWork myWork = new MyWork();

            // A null MY_WORK_SEQ means no basic work has been saved yet. The defaults match
            // getCanvasSets.
            if (!c.isNull(c.getColumnIndex("MY_WORK_SEQ"))) {
                myWork.setCanvasSeq(work.getCanvasSeq());
                myWork.setMyWorkSeq(getInt(c, "MY_WORK_SEQ"));
                myWork.setRegDate(getString(c, "REG_DATE"));
                myWork.setUpDate(getString(c, "UP_DATE"));
                myWork.setPixelFileName(getString(c, "PIXEL_FILE_NAME"));
                myWork.setImageKey(getString(c, "IMAGE_KEY"));
                myWork.setPublished(getBoolean(c, "IS_PUBLISH"));
                myWork.setLineSeq(getInt(c, "LINE_SEQ"));
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.values()[getInt(c, "FIRST_POSITION")]);
                myWork.setRecentColors(getString(c, "RECENT_COLORS"));
                myWork.setRecentPalettes(getString(c, "RECENT_PALETTES"));
                myWork.setTouchCount((getInt(c, "TOUCH_COUNT")));
                myWork.setSelectColorPage(PaletteInfo.PalettePage.values()[getInt(c, "SELECT_COLOR_PAGE")]);
                myWork.setSelectColorSeq(getInt(c, "SELECT_COLOR_SEQ"));
                myWork.setTodayDate(getString(c, "TODAY_DATE"));
                myWork.setUseHeartCnt(getInt(c, "USE_HEART_CNT"));
                myWork.setUseJewelCnt(getInt(c, "USE_JEWEL_CNT"));
            } else {
                myWork.setLineSeq(1);
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
                myWork.setSelectColorPage(PaletteInfo.PalettePage.BASIC);
                myWork.setSelectColorSeq(1);
            }
            myWork.setCanvasType(CanvasInfo.CanvasType.BASIC);

            work.setWork(myWork);
        }

        return work;
    }

    /**
     * Fills the given PaidCanvas in place instead of returning a new object, and leaves it
     * untouched when no canvas row matches. The joined work must have IS_TODAY 1 and a TODAY_DATE
     * equal to the canvas's server date. A work from another day is ignored, and a fresh default
     * work is attached.
     */
    public void loadPaidCanvas(PaidCanvas canvas) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(canvas)) return;

        // The server date is placed between single quotes and compared with TODAY_DATE as text, so
        // both must use the same string format.
        String sql = "SELECT AA.*, MY_WORK_SEQ, REG_DATE, UP_DATE, PIXEL_FILE_NAME, IMAGE_KEY, IS_PUBLISH, LINE_SEQ, FIRST_POSITION, RECENT_COLORS, RECENT_PALETTES, TOUCH_COUNT, SELECT_COLOR_PAGE, SELECT_COLOR_SEQ, IS_TODAY, TODAY_DATE, USE_HEART_CNT, USE_JEWEL_CNT, C.THUMB_PATH AS TODAY_THUMB_PATH "+
                "FROM (SELECT A.LIBRARY_SEQ, A.SET_ORDER, C.TITLE, B.* FROM TB_CANVAS_SET A, TB_CANVAS B, TB_LIBRARY C WHERE A.CANVAS_SET_SEQ = B.CANVAS_SET_SEQ AND A.LIBRARY_SEQ = C.LIBRARY_SEQ AND B.CANVAS_SEQ = " + canvas.getCanvasSeq() + ") AA LEFT JOIN TB_MY_WORK C " +
                "ON AA.CANVAS_SEQ = C.CANVAS_SEQ AND C.IS_TODAY = 1 AND C.TODAY_DATE = '" + canvas.getServerDate() + "' " +
                "ORDER BY C.UP_DATE DESC LIMIT 1;";

        Cursor c = database.rawQuery(sql);

        if (c.moveToNext()) {
            canvas.setCanvasSetSeq(getInt(c, "CANVAS_SET_SEQ"));
            canvas.setCanvasName(getString(c, "CANVAS_NAME"));
            canvas.setImagePath(getString(c, "ORIGIN_PATH"));
            canvas.setImageThumb(getString(c, "THUMB_PATH"));
            canvas.setSubImagePath(getString(c, "SUB_IMG_PATH"));
            canvas.setMaskPath(getString(c, "SUB_FILE_PATH"));
            canvas.setImageSource(getString(c, "FILE_PATH"));
            canvas.setDifficulty(getInt(c, "DIFFICULTY"));
            canvas.setRanking(getInt(c, "LIBRARY_SEQ"));
            canvas.setThumbPath(getString(c, "PUB_THUMB_PATH"));
            canvas.setFilePath(getString(c, "PUB_ORIGIN_PATH"));
            canvas.setRegDate(getString(c, "PUB_REG_DATE"));
            canvas.setOrder(getInt(c, "CAN_ORDER"));
            canvas.setVolume(getInt(c, "SET_ORDER"));
            canvas.setSeriesName(getString(c, "TITLE"));

            MyWork myWork = new MyWork();

            // No work saved for this server date gives the same defaults as a basic canvas with no
            // work.
            if (!c.isNull(c.getColumnIndex("MY_WORK_SEQ"))) {
                myWork.setCanvasSeq(canvas.getCanvasSeq());
                myWork.setMyWorkSeq(getInt(c, "MY_WORK_SEQ"));
                myWork.setRegDate(getString(c, "REG_DATE"));
                myWork.setUpDate(getString(c, "UP_DATE"));
                myWork.setPixelFileName(getString(c, "PIXEL_FILE_NAME"));
                myWork.setImageKey(getString(c, "IMAGE_KEY"));
                myWork.setPublished(getBoolean(c, "IS_PUBLISH"));
                myWork.setLineSeq(getInt(c, "LINE_SEQ"));
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.values()[getInt(c, "FIRST_POSITION")]);
                myWork.setRecentColors(getString(c, "RECENT_COLORS"));
                myWork.setRecentPalettes(getString(c, "RECENT_PALETTES"));
                myWork.setTouchCount((getInt(c, "TOUCH_COUNT")));
                myWork.setSelectColorPage(PaletteInfo.PalettePage.values()[getInt(c, "SELECT_COLOR_PAGE")]);
                myWork.setSelectColorSeq(getInt(c, "SELECT_COLOR_SEQ"));
                myWork.setTodayDate(getString(c, "TODAY_DATE"));
                myWork.setUseHeartCnt(getInt(c, "USE_HEART_CNT"));
                myWork.setUseJewelCnt(getInt(c, "USE_JEWEL_CNT"));
            } else {
                myWork.setLineSeq(1);
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
                myWork.setSelectColorPage(PaletteInfo.PalettePage.BASIC);
                myWork.setSelectColorSeq(1);
            }
            // Type and date are set after either branch. A fresh work saved later is therefore
            // stored with the TODAY type ordinal and this server date in TODAY_DATE, which is what
            // this query matches next time.
            myWork.setCanvasType(CanvasInfo.CanvasType.TODAY);

            myWork.setTodayDate(canvas.getServerDate());

            canvas.setWork(myWork);
        }
    }

    /**
     * Fills the canvas in place like loadPaidCanvas. Here the work must have IS_TODAY 2 and the
     * canvas's contest seq. Publish paths and registration date are not copied from the row in
     * this method.
     */
    public void loadContestCanvas(ContestCanvas canvas) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(canvas)) return;

        String sql = "SELECT AA.*, MY_WORK_SEQ, REG_DATE, UP_DATE, PIXEL_FILE_NAME, IMAGE_KEY, IS_PUBLISH, LINE_SEQ, FIRST_POSITION, RECENT_COLORS, RECENT_PALETTES, TOUCH_COUNT, SELECT_COLOR_PAGE, SELECT_COLOR_SEQ, IS_TODAY, TODAY_DATE, USE_HEART_CNT, USE_JEWEL_CNT, C.THUMB_PATH AS TODAY_THUMB_PATH, CONTEST_SEQ "+
                "FROM (SELECT A.LIBRARY_SEQ, A.SET_ORDER, C.TITLE, B.* FROM TB_CANVAS_SET A, TB_CANVAS B, TB_LIBRARY C WHERE A.CANVAS_SET_SEQ = B.CANVAS_SET_SEQ AND A.LIBRARY_SEQ = C.LIBRARY_SEQ AND B.CANVAS_SEQ = " + canvas.getCanvasSeq() + ") AA LEFT JOIN TB_MY_WORK C " +
                "ON AA.CANVAS_SEQ = C.CANVAS_SEQ AND C.IS_TODAY = 2 AND C.CONTEST_SEQ = " + canvas.getContestSeq() + " " +
                "ORDER BY C.UP_DATE DESC LIMIT 1;";

        Cursor c = database.rawQuery(sql);

        if (c.moveToNext()) {
            canvas.setCanvasSetSeq(getInt(c, "CANVAS_SET_SEQ"));
            canvas.setCanvasName(getString(c, "CANVAS_NAME"));
            canvas.setImagePath(getString(c, "ORIGIN_PATH"));
            canvas.setImageThumb(getString(c, "THUMB_PATH"));
            canvas.setSubImagePath(getString(c, "SUB_IMG_PATH"));
            canvas.setMaskPath(getString(c, "SUB_FILE_PATH"));
            canvas.setImageSource(getString(c, "FILE_PATH"));
            canvas.setDifficulty(getInt(c, "DIFFICULTY"));
            canvas.setRanking(getInt(c, "LIBRARY_SEQ"));
            canvas.setOrder(getInt(c, "CAN_ORDER"));
            canvas.setVolume(getInt(c, "SET_ORDER"));
            canvas.setSeriesName(getString(c, "TITLE"));

            MyWork myWork = new MyWork();

            if (!c.isNull(c.getColumnIndex("MY_WORK_SEQ"))) {
                myWork.setCanvasSeq(canvas.getCanvasSeq());
                myWork.setMyWorkSeq(getInt(c, "MY_WORK_SEQ"));
                myWork.setRegDate(getString(c, "REG_DATE"));
                myWork.setUpDate(getString(c, "UP_DATE"));
                myWork.setPixelFileName(getString(c, "PIXEL_FILE_NAME"));
                myWork.setImageKey(getString(c, "IMAGE_KEY"));
                myWork.setPublished(getBoolean(c, "IS_PUBLISH"));
                myWork.setLineSeq(getInt(c, "LINE_SEQ"));
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.values()[getInt(c, "FIRST_POSITION")]);
                myWork.setRecentColors(getString(c, "RECENT_COLORS"));
                myWork.setRecentPalettes(getString(c, "RECENT_PALETTES"));
                myWork.setTouchCount((getInt(c, "TOUCH_COUNT")));
                myWork.setSelectColorPage(PaletteInfo.PalettePage.values()[getInt(c, "SELECT_COLOR_PAGE")]);
                myWork.setSelectColorSeq(getInt(c, "SELECT_COLOR_SEQ"));
                myWork.setTodayDate(getString(c, "TODAY_DATE"));
                myWork.setUseHeartCnt(getInt(c, "USE_HEART_CNT"));
                myWork.setUseJewelCnt(getInt(c, "USE_JEWEL_CNT"));
                myWork.setContestSeq(getInt(c, "CONTEST_SEQ"));
            } else {
                myWork.setLineSeq(1);
                myWork.setFirstPosition(MyWork.MyWorkFirstPosition.NONE);
                myWork.setSelectColorPage(PaletteInfo.PalettePage.BASIC);
                myWork.setSelectColorSeq(1);
            }
            myWork.setCanvasType(CanvasInfo.CanvasType.CONTEST);

            // contestSeq is taken from the canvas after both branches, so a new work carries it
            // into CONTEST_SEQ when it is saved.
            myWork.setContestSeq(canvas.getContestSeq());

            canvas.setWork(myWork);
        }
    }

    /**
     * Stores the publish thumbnail, file path and date of one canvas. A non-null PUB_THUMB_PATH is
     * what updateLibraryClearCount counts as cleared.
     */
    public void updateCanvasPublish(Canvas2 canvas) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(canvas)) return;

        ContentValues values = new ContentValues();
        values.put("PUB_THUMB_PATH", canvas.getThumbPath());
        values.put("PUB_ORIGIN_PATH", canvas.getFilePath());
        values.put("PUB_REG_DATE", canvas.getRegDate());

        String where = "CANVAS_SEQ = " + canvas.getCanvasSeq();

        database.update("TB_CANVAS", values, where);
    }

    /**
     * Marks a set as owned. Only the set's seq is read from the object.
     */
    public void setCanvasSetHave(CanvasSet set) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(set)) return;

        ContentValues values = new ContentValues();
        values.put("IS_HAVE", true);

        String where = "CANVAS_SET_SEQ = " + set.getCanvasSetSeq();

        database.update("TB_CANVAS_SET", values, where);
    }

    /**
     * Stores a local file path for the canvas. getCanvasSets, getCanvas and the load methods read
     * it back as the image source.
     */
    public void setCanvasFilePath(int canvasSeq, String filePath) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("FILE_PATH", filePath);

        String where = "CANVAS_SEQ = " + canvasSeq;

        database.update("TB_CANVAS", values, where);
    }

    /**
     * Stores a local path that the readers return as the canvas's mask path.
     */
    public void setCanvasSubFilePath(int canvasSeq, String filePath) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("SUB_FILE_PATH", filePath);

        String where = "CANVAS_SEQ = " + canvasSeq;

        database.update("TB_CANVAS", values, where);
    }

    /**
     * Deletes canvas sets whose seq is not in the list, built the same way as
     * deleteLibrariesNotIn.
     */
    public void deleteCanvasSetsNotIn(ArrayList<CanvasSet> sets) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(sets)) return;

        ArrayList<Integer> canvasSetIDList = new ArrayList<>();
        for(CanvasSet set : sets) {
            canvasSetIDList.add(set.getCanvasSetSeq());
        }

        String where = "CANVAS_SET_SEQ NOT IN (" + TextUtils.join(",", canvasSetIDList) + ")";
        int cnt = database.delete("TB_CANVAS_SET", where);
        AppLog.error("캔버스세트 " + cnt + "개 삭제됨");
    }

    /**
     * Deletes canvases whose seq is not in the list. Their TB_MY_WORK rows are not touched here.
     */
    public void deleteCanvasesNotIn(ArrayList<Canvas2> canvases) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(canvases)) return;

        ArrayList<Integer> canvasIDList = new ArrayList<>();
        for(Canvas2 canvas : canvases) {
            canvasIDList.add(canvas.getCanvasSeq());
        }

        String where = "CANVAS_SEQ NOT IN (" + TextUtils.join(",", canvasIDList) + ")";
        int cnt = database.delete("TB_CANVAS", where);
        AppLog.error("캔버스 " + cnt + "개 삭제됨");
    }

    /**
     * Writes each palette as a whole row through replace, keyed by PALETTE_SEQ, in one
     * transaction. The color type, money type and INF money type are stored as ordinals and must
     * be non-null, or ordinal() throws and markTransactionSuccessful is never reached.
     */
    public void savePalettes(ArrayList<Palette> palettes) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(palettes)) return;

        try {
            database.beginTransaction();

            for(Palette palette : palettes) {
                ContentValues values = new ContentValues();
                values.put("PALETTE_SEQ", palette.getSeq());
                values.put("TITLE", palette.getTitle());
                values.put("IS_FREE", palette.isFree());
                values.put("COLOR_TYPE", palette.getColorType().ordinal());
                values.put("BUY_DATE", palette.getBuyDate());
                values.put("EXPIRED_DATE", palette.getExpiredDate());
                // USABLE_TIME is filled from getExpiredSecond, and the readers put it back through
                // setExpiredSecond.
                values.put("USABLE_TIME", palette.getExpiredSecond());
                values.put("MONEY_TYPE", palette.getMoneyType().ordinal());
                values.put("BUY_PRICE", palette.getBuyPrice());
                values.put("IS_HAVE", palette.isOwned());
                values.put("BG_PATH", palette.getImagePath());
                values.put("INF_MONEY_TYPE", palette.getInfMoneyType().ordinal());
                values.put("INF_BUY_PRICE", palette.getInfBuyPrice());

                // Ownership and dates stored locally by setPaletteBought or setPaletteHave are
                // replaced by the server's values on each sync.
                database.replace("TB_PALETTE", values);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes color rows through replace in one transaction. COLOR_CODE and IMAGE_PATH are left out
     * of the values when null instead of being written as NULL.
     */
    public void savePaletteColors(ArrayList<WorkColor> workColors) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(workColors)) return;

        try {
            database.beginTransaction();

            for(WorkColor workColor : workColors) {
                ContentValues values = new ContentValues();
                values.put("COLOR_SEQ", workColor.getColorSeq());
                values.put("PALETTE_SEQ", workColor.getPaletteSeq());
                if(workColor.getColorCode() != null) {
                    values.put("COLOR_CODE", workColor.getColorCode());
                }
                if(workColor.getImagePath() != null) {
                    values.put("IMAGE_PATH", workColor.getImagePath());
                }

                database.replace("TB_COLOR", values);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 팔레트 구매 처리 (구입일자, 만료일자 저장)
     */
    public void setPaletteBought(int paletteSeq, String buyDate, String expiredDate) {
        // Marks the palette as owned and stores the given buy and expiry date strings as they are,
        // with no parsing.
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("BUY_DATE", buyDate);
        values.put("EXPIRED_DATE", expiredDate);
        values.put("IS_HAVE", true);

        String where = "PALETTE_SEQ = " + paletteSeq;

        database.update("TB_PALETTE", values, where);
    }

    /**
     * 구입일자, 만료일자 없이 팔레트 보유 처리
     */
    public void setPaletteHave(Palette palette) {
        // Unlike setPaletteBought, both dates are cleared, so the palette is owned with no expiry
        // date stored. setArtPackageHave writes the same values for package palettes.
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(palette)) return;

        ContentValues values = new ContentValues();
        values.putNull("BUY_DATE");
        values.putNull("EXPIRED_DATE");
        values.put("IS_HAVE", true);

        String where = "PALETTE_SEQ = " + palette.getSeq();

        database.update("TB_PALETTE", values, where);
    }

    /**
     * Returns the palettes of one color type with their colors, ordered by palette seq then color
     * seq. Returns null without a wrapper or a type. The inner join leaves out palettes that have
     * no TB_COLOR row.
     */
    public ArrayList<Palette> getPalettesByType(Palette.PaletteColorType type) {
        ArrayList<Palette> palettes;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        if (ObjectUtils.isNull(type)) return null;

        // The palette's dates, usable time, money type and price are selected under P_ aliases and
        // read back by those names, while B.* supplies the color row's columns.
        String sql = "SELECT B.*, TITLE, IS_FREE, COLOR_TYPE, A.BUY_DATE AS P_BUY_DATE, A.EXPIRED_DATE AS P_EXPIRED_DATE, A.USABLE_TIME AS P_USABLE_TIME, A.MONEY_TYPE AS P_MONEY_TYPE, A.BUY_PRICE AS P_BUY_PRICE, IS_HAVE, BG_PATH, INF_MONEY_TYPE, INF_BUY_PRICE " +
                "FROM TB_PALETTE A, TB_COLOR B " +
                "WHERE A.PALETTE_SEQ = B.PALETTE_SEQ AND A.COLOR_TYPE = " + type.ordinal() + " ORDER BY A.PALETTE_SEQ, B.COLOR_SEQ;";

        Cursor c = database.rawQuery(sql);

        palettes = new ArrayList<>();

        Palette singlePalette = null;
        while (c.moveToNext()) {
            int paletteID = getInt(c, "PALETTE_SEQ");
            // The ORDER BY keeps the rows of one palette together, so a new Palette starts when
            // the seq changes, as in getCanvasSets.
            if(singlePalette == null || singlePalette.getSeq() != paletteID) {
                singlePalette = new Palette();
                singlePalette.setSeq(paletteID);
                singlePalette.setTitle(getString(c, "TITLE"));
                singlePalette.setFree(getBoolean(c, "IS_FREE"));
                singlePalette.setColorType(Palette.PaletteColorType.values()[getInt(c, "COLOR_TYPE")]);
                singlePalette.setBuyDate(getString(c, "P_BUY_DATE"));
                singlePalette.setExpiredDate(getString(c, "P_EXPIRED_DATE"));
                singlePalette.setExpiredSecond(getInt(c, "P_USABLE_TIME"));
                singlePalette.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "P_MONEY_TYPE")]);
                singlePalette.setBuyPrice(getInt(c, "P_BUY_PRICE"));
                singlePalette.setOwned(getBoolean(c, "IS_HAVE"));
                singlePalette.setImagePath(getString(c, "BG_PATH"));
                singlePalette.setInfMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "INF_MONEY_TYPE")]);
                singlePalette.setInfBuyPrice(getInt(c, "INF_BUY_PRICE"));
                palettes.add(singlePalette);
            }

            WorkColor color = new WorkColor();
            color.setColorSeq(getInt(c, "COLOR_SEQ"));
            color.setPaletteSeq(paletteID);
            // Each color's imageUrl receives the palette's title, and its color type is copied
            // from the palette.
            color.setImageUrl(singlePalette.getTitle());
            color.setColorType(singlePalette.getColorType());
            color.setColorCode(getString(c, "COLOR_CODE"));
            color.setImagePath(getString(c, "IMAGE_PATH"));

            singlePalette.addWork(color);
        }

        c.close();

        return palettes;
    }

    /**
     * Reads the row of one palette without its colors. Returns null when it is missing.
     */
    public Palette getPalette(int paletteSeq) {
        Palette singlePalette = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String selection = "PALETTE_SEQ = " + paletteSeq;

        Cursor c = database.queryWithSelection("TB_PALETTE", null, selection);

        if (c.moveToNext()) {
            singlePalette = new Palette();
            singlePalette.setSeq(paletteSeq);
            singlePalette.setTitle(getString(c, "TITLE"));
            singlePalette.setFree(getBoolean(c, "IS_FREE"));
            singlePalette.setColorType(Palette.PaletteColorType.values()[getInt(c, "COLOR_TYPE")]);
            singlePalette.setBuyDate(getString(c, "BUY_DATE"));
            singlePalette.setExpiredDate(getString(c, "EXPIRED_DATE"));
            singlePalette.setExpiredSecond(getInt(c, "USABLE_TIME"));
            singlePalette.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            singlePalette.setBuyPrice(getInt(c, "BUY_PRICE"));
            singlePalette.setOwned(getBoolean(c, "IS_HAVE"));
            singlePalette.setImagePath(getString(c, "BG_PATH"));
            singlePalette.setInfMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "INF_MONEY_TYPE")]);
            singlePalette.setInfBuyPrice(getInt(c, "INF_BUY_PRICE"));
        }

        return singlePalette;
    }

    public void deletePalettesNotIn(ArrayList<Palette> palettes) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(palettes)) return;

        ArrayList<Integer> paletteIDList = new ArrayList<>();
        for(Palette palette : palettes) {
            paletteIDList.add(palette.getSeq());
        }

        String where = "PALETTE_SEQ NOT IN (" + TextUtils.join(",", paletteIDList) + ")";
        int cnt = database.delete("TB_PALETTE", where);
        AppLog.error("팔레트 " + cnt + "개 삭제됨");
    }

    /**
     * 아트패키지에 포함된 캔버스세트와 팔레트를 보유 처리
     */
    public void setArtPackageHave(ArtPackage artPackage) {
        // Builds IN lists from the product seqs; for example, 4 and 9 give CANVAS_SET_SEQ IN (4,
        // 9). Each list is used only when it is non-null and non-empty, so no empty IN clause is
        // sent. Package palettes also have their dates cleared, as in setPaletteHave.
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(artPackage)) return;

        if (!ObjectUtils.isNull(artPackage.getCanvasSetProducts()) && artPackage.getCanvasSetProducts().size() > 0) {
            // isStart puts the comma separator before every seq except the first.
            boolean isStart = true;

            StringBuilder setIDs = new StringBuilder();
            setIDs.append("CANVAS_SET_SEQ IN (");
            for(ArtPackageDetailProduct product : artPackage.getCanvasSetProducts()) {
                if(!isStart) {
                    setIDs.append(", ");
                }
                isStart = false;
                setIDs.append(product.getSeq());
            }
            setIDs.append(")");

            AppLog.error("where 111 : " + setIDs);

            ContentValues contentValues = new ContentValues();
            contentValues.put("IS_HAVE", true);

            database.update("TB_CANVAS_SET", contentValues, setIDs.toString());
        }

        if (!ObjectUtils.isNull(artPackage.getPaletteProducts()) && artPackage.getPaletteProducts().size() > 0) {
            boolean isStart = true;

            StringBuilder paletteIDs = new StringBuilder();

            paletteIDs.append("PALETTE_SEQ IN (");
            for(ArtPackageDetailProduct product : artPackage.getPaletteProducts()) {
                if(!isStart) {
                    paletteIDs.append(", ");
                }
                isStart = false;
                paletteIDs.append(product.getSeq());
            }
            paletteIDs.append(")");

            AppLog.error("where 2222 : " + paletteIDs);

            ContentValues paletteValues = new ContentValues();
            paletteValues.putNull("BUY_DATE");
            paletteValues.putNull("EXPIRED_DATE");
            paletteValues.put("IS_HAVE", true);

            // Package palettes are stored as owned with no buy or expiry date.
            database.update("TB_PALETTE", paletteValues, paletteIDs.toString());
        }
    }

    /**
     * Upsert by MY_WORK_SEQ. A work whose seq matches no row is inserted and then receives the
     * generated seq. The caller has to keep that same MyWork object, so later saves update the row
     * instead of inserting another.
     */
    public void saveMyWork(MyWork work) {
        if (ObjectUtils.isNull(getDatabase())) return;

        if (ObjectUtils.isNull(work)) return;

        if(existsMyWork(work.getMyWorkSeq())) {
            updateMyWork(work);
        } else {
            insertMyWork(work);
        }
    }

    /**
     * True when a TB_MY_WORK row has this seq. The cursor is closed before returning.
     */
    private boolean existsMyWork(int _id) {

        boolean exists = false;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return false;

        String selection = "MY_WORK_SEQ = " + _id;

        Cursor c = database.queryWithSelection("TB_MY_WORK", null, selection);

        if(c.moveToNext()) {
            exists = true;
        }

        c.close();
        return exists;
    }

    /**
     * Writes a new row with REG_DATE and UP_DATE both set to the current time. IS_TODAY stores the
     * canvas type ordinal, which the read queries filter on.
     */
    private void insertMyWork(MyWork work) {

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(work)) return;

        ContentValues values = new ContentValues();
        values.put("CANVAS_SEQ", work.getCanvasSeq());
        values.put("PIXEL_FILE_NAME", work.getPixelFileName());
        values.put("REG_DATE", DateInfo.currentDateTime());
        values.put("UP_DATE", DateInfo.currentDateTime());
        values.put("IMAGE_KEY", work.getImageKey());
        values.put("IS_PUBLISH", work.isPublished());
        values.put("LINE_SEQ", work.getLineSeq());
        // ordinal() is called on the first position, the color page and the canvas type, so each
        // of them must be non-null.
        values.put("FIRST_POSITION", work.getFirstPosition().ordinal());
        values.put("RECENT_COLORS", work.getRecentColors());
        values.put("RECENT_PALETTES", work.getRecentPalettes());
        values.put("TOUCH_COUNT", work.getTouchCount());
        values.put("SELECT_COLOR_PAGE", work.getSelectColorPage().ordinal());
        values.put("SELECT_COLOR_SEQ", work.getSelectColorSeq());
        values.put("IS_TODAY", work.getCanvasType().ordinal());
        values.put("TODAY_DATE", work.getTodayDate());
        values.put("USE_HEART_CNT", work.getUseHeartCnt());
        values.put("USE_JEWEL_CNT", work.getUseJewelCnt());
        values.put("CONTEST_SEQ", work.getContestSeq());

        // The row id returned by replace is narrowed to int and written back into the work as its
        // seq.
        int _id = (int) database.replace("TB_MY_WORK", values);
        work.setMyWorkSeq(_id);
    }

    /**
     * Overwrites the work's mutable columns. REG_DATE and CANVAS_SEQ keep their stored values.
     * UP_DATE is set to the current time, which moves the work to the front of getMyWorks.
     */
    private void updateMyWork(MyWork work) {

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(work)) return;

        ContentValues values = new ContentValues();
        values.put("PIXEL_FILE_NAME", work.getPixelFileName());
        values.put("UP_DATE", DateInfo.currentDateTime());
        values.put("IMAGE_KEY", work.getImageKey());
        values.put("IS_PUBLISH", work.isPublished());
        values.put("LINE_SEQ", work.getLineSeq());
        values.put("FIRST_POSITION", work.getFirstPosition().ordinal());
        values.put("RECENT_COLORS", work.getRecentColors());
        values.put("RECENT_PALETTES", work.getRecentPalettes());
        values.put("TOUCH_COUNT", work.getTouchCount());
        values.put("SELECT_COLOR_PAGE", work.getSelectColorPage().ordinal());
        values.put("SELECT_COLOR_SEQ", work.getSelectColorSeq());
        values.put("IS_TODAY", work.getCanvasType().ordinal());
        values.put("TODAY_DATE", work.getTodayDate());
        values.put("USE_HEART_CNT", work.getUseHeartCnt());
        values.put("USE_JEWEL_CNT", work.getUseJewelCnt());
        values.put("CONTEST_SEQ", work.getContestSeq());

        String where = "MY_WORK_SEQ = " + work.getMyWorkSeq();

        database.update("TB_MY_WORK", values, where);
    }

    /**
     * Setting this to true takes the work out of getMyWorks, which lists only IS_PUBLISH 0.
     */
    public void setMyWorkPublished(boolean isPublished, int workID) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("IS_PUBLISH", isPublished);

        String selection = "MY_WORK_SEQ = " + workID;

        database.update("TB_MY_WORK", values, selection);
    }

    /**
     * Stores the work's own THUMB_PATH in TB_MY_WORK. This is separate from the canvas thumbnail
     * in TB_CANVAS.
     */
    public void setMyWorkThumbPath(String thumbPath, int workID) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("THUMB_PATH", thumbPath);

        String selection = "MY_WORK_SEQ = " + workID;

        database.update("TB_MY_WORK", values, selection);
    }

    /**
     * Writes attendance rows through replace in one transaction. ITEM_TYPE holds the reward count,
     * and getAttendances reads it back through setCount. The money type must be non-null.
     */
    public void saveAttendances(ArrayList<AttendanceReward> rewards) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(rewards)) return;

        try {
            database.beginTransaction();

            for(AttendanceReward reward : rewards) {
                ContentValues values = new ContentValues();
                values.put("DAY_CNT", reward.getDayCount());
                values.put("ITEM_SEQ", reward.getItemSeq());
                values.put("ITEM_TYPE", reward.getCount());
                values.put("INCREASE", reward.getIncrease());
                values.put("MONEY_TYPE", reward.getMoneyType().ordinal());
                values.put("ARRIVE", reward.isArrived());

                database.replace("TB_ATTENDANCE", values);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns attendance rewards ordered by day count and marks today's reward as checked. When
     * nothing has arrived, the first day is marked. An arrived day followed by an unarrived one is
     * marked, and so is the last day when every day has arrived. For arrived flags T, T, F, F day
     * 2 is marked; for F, F day 1; for T, T day 2.
     */
    public ArrayList<AttendanceReward> getAttendances() {
        ArrayList<AttendanceReward> attendances;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        Cursor c = database.queryWithGroup("TB_ATTENDANCE", null, null, null, null, null, "DAY_CNT");

        attendances = new ArrayList<>();

        AttendanceReward preAttendance = null;

        while (c.moveToNext()) {
            AttendanceReward attendance = new AttendanceReward();
            attendance.setDayCount(getInt(c, "DAY_CNT"));
            attendance.setItemSeq(getInt(c, "ITEM_SEQ"));
            attendance.setCount(getInt(c, "ITEM_TYPE"));
            attendance.setIncrease(getInt(c, "INCREASE"));
            attendance.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            attendance.setArrived(getBoolean(c, "ARRIVE"));

            // 오늘 받을 보상 표시
            if(!attendance.isArrived()) {
                if(ObjectUtils.isNull(preAttendance)) {
                    attendance.setChecked(true);
                } else if(preAttendance.isArrived()) {
                    // Only the boundary row, the last arrived day before this one, gets the mark.
                    preAttendance.setChecked(true);
                }
            } else {
                // isLast is true only on the final row, so an arrived last day is marked when no
                // later unarrived day exists.
                if(c.isLast()) {
                    attendance.setChecked(true);
                }
            }
            attendances.add(attendance);
            preAttendance = attendance;
        }

        return attendances;
    }

    /**
     * Writes combination rows through replace in one transaction. The type must be non-null
     * because its ordinal is stored.
     */
    public void saveColorCombinations(ArrayList<ColorCombination> combinations) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(combinations)) return;

        try {
            database.beginTransaction();

            for(ColorCombination combination : combinations) {
                ContentValues values = new ContentValues();
                values.put("COMBINATION_SEQ", combination.getCombinationSeq());
                values.put("COLOR_SEQ_SET", combination.getColorSeqSet());
                values.put("COMBINATION_TYPE", combination.getType().ordinal());

                database.replace("TB_COMBINATION", values);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every combination in the order the table gives them, or null without a wrapper. The
     * type ordinal is read back without a range check.
     */
    public ArrayList<ColorCombination> getColorCombinations() {
        ArrayList<ColorCombination> combinations;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        combinations = new ArrayList<>();

        Cursor c = database.query("TB_COMBINATION", null);

        while (c.moveToNext()) {
            ColorCombination combination = new ColorCombination();
            combination.setCombinationSeq(getInt(c, "COMBINATION_SEQ"));
            combination.setColorSeqSet(getString(c, "COLOR_SEQ_SET"));
            combination.setType(ColorCombination.ColorCombinationType.values()[getInt(c, "COMBINATION_TYPE")]);

            combinations.add(combination);
        }

        return combinations;
    }

    /**
     * Upserts filters in one transaction with a key-only insert then a keyed update. The money
     * type must be non-null.
     */
    public void saveFilters(ArrayList<Filter> filters) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(filters)) return;

        try {
            database.beginTransaction();

            for(Filter filter : filters) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("FILTER_SEQ", filter.getFilterSeq());

                ContentValues values = new ContentValues();
                values.put("TITLE", filter.getTitle());
                values.put("IMAGE_PATH", filter.getImagePath());
                values.put("THUMB_PATH", filter.getImageThumb());
                values.put("IS_FREE", filter.isFree());
                values.put("MONEY_TYPE", filter.getMoneyType().ordinal());
                values.put("BUY_PRICE", filter.getBuyPrice());
                values.put("EXPIRED_CNT", filter.getUserExpiredCount());
                values.put("FILTER_ORDER", filter.getFilterOrder());

                String where = "FILTER_SEQ = " + filter.getFilterSeq();

                database.insertIgnore("TB_FILTER", keyValues);
                database.update("TB_FILTER", values, where);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns a built-in none filter with seq 0 first, followed by the stored filters ordered by
     * FILTER_ORDER then seq, minus any excluded types. A filter's seq doubles as its FilterType
     * ordinal. Exclusion compares FILTER_SEQ with the type's ordinal, and values()[seq] maps each
     * row back, so a stored seq outside the enum's range throws.
     */
    public ArrayList<Filter> getFilters(FilterInfo.FilterType... exceptTypes) {
        ArrayList<Filter> saveFilters;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return new ArrayList<>();

        saveFilters = new ArrayList<>();

        // The none entry is built in code, not read from TB_FILTER. It is free and uses fixed
        // title and thumbnail strings.
        Filter noneFilter = new Filter();
        noneFilter.setFilterSeq(0);
        noneFilter.setFilterType(FilterInfo.FilterType.NONE);
        noneFilter.setTitle("publish_filter_none");
        noneFilter.setImageThumb("publish_s_filter_none.png");
        noneFilter.setFree(true);
        saveFilters.add(noneFilter);

        StringBuilder selection = new StringBuilder();

        if(!ObjectUtils.isNull((Object) exceptTypes) && exceptTypes.length > 0) {
            int cnt = 0;
            for(FilterInfo.FilterType filterType : exceptTypes) {
                if(cnt > 0) {
                    selection.append(" AND ");
                }
                // Excluding types with ordinals 2 and 5 gives FILTER_SEQ!=2 AND FILTER_SEQ!=5.
                // With nothing excluded, the selection stays an empty string.
                selection.append("FILTER_SEQ!=" + filterType.ordinal());

                cnt++;
            }
        }

        // Ordered by FILTER_ORDER then seq. The none entry added above stays ahead of all of them.
        Cursor c = database.queryWithOrder("TB_FILTER", null, selection.toString(), "FILTER_ORDER,FILTER_SEQ");

        while (c.moveToNext()) {
            Filter filter = new Filter();
            filter.setFilterSeq(getInt(c, "FILTER_SEQ"));
            filter.setFilterType(FilterInfo.FilterType.values()[filter.getFilterSeq()]);
            filter.setTitle(getString(c, "TITLE"));
            filter.setImagePath(getString(c, "IMAGE_PATH"));
            filter.setImageThumb(getString(c, "THUMB_PATH"));
            filter.setFree(getBoolean(c, "IS_FREE"));
            filter.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            filter.setBuyPrice(getInt(c, "BUY_PRICE"));
            filter.setUserExpiredCount(getInt(c, "EXPIRED_CNT"));
            filter.setFilterOrder(getInt(c, "FILTER_ORDER"));

            saveFilters.add(filter);
        }

        return saveFilters;
    }

    /**
     * Reads the filter whose seq is 10, or returns null when that row is absent. If several rows
     * matched, the last one would be kept.
     */
    public Filter getDefaultFilter() {
        Filter filter = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String selection = "FILTER_SEQ = 10";

        Cursor c = database.queryWithSelection("TB_FILTER", null, selection);

        while (c.moveToNext()) {
            filter = new Filter();
            filter.setFilterSeq(getInt(c, "FILTER_SEQ"));
            filter.setFilterType(FilterInfo.FilterType.values()[filter.getFilterSeq()]);
            filter.setTitle(getString(c, "TITLE"));
            filter.setImagePath(getString(c, "IMAGE_PATH"));
            filter.setImageThumb(getString(c, "THUMB_PATH"));
            filter.setFree(getBoolean(c, "IS_FREE"));
            filter.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            filter.setBuyPrice(getInt(c, "BUY_PRICE"));
            filter.setUserExpiredCount(getInt(c, "EXPIRED_CNT"));
            filter.setFilterOrder(getInt(c, "FILTER_ORDER"));
        }

        return filter;
    }

    /**
     * Same mapping as getDefaultFilter for any seq. Returns null when no row matches.
     */
    public Filter getFilter(int filterSeq) {
        Filter filter = null;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        String selection = "FILTER_SEQ = " + filterSeq;

        Cursor c = database.queryWithSelection("TB_FILTER", null, selection);

        while (c.moveToNext()) {
            filter = new Filter();
            filter.setFilterSeq(getInt(c, "FILTER_SEQ"));
            filter.setFilterType(FilterInfo.FilterType.values()[filter.getFilterSeq()]);
            filter.setTitle(getString(c, "TITLE"));
            filter.setImagePath(getString(c, "IMAGE_PATH"));
            filter.setImageThumb(getString(c, "THUMB_PATH"));
            filter.setFree(getBoolean(c, "IS_FREE"));
            filter.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            filter.setBuyPrice(getInt(c, "BUY_PRICE"));
            filter.setUserExpiredCount(getInt(c, "EXPIRED_CNT"));
            filter.setFilterOrder(getInt(c, "FILTER_ORDER"));
        }

        return filter;
    }

    /**
     * Stores the user's expiry count for one filter. saveFilters overwrites it with the server's
     * value on the next sync.
     */
    public void setFilterExpiredCount(int filterID, int expiredCount) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues values = new ContentValues();
        values.put("EXPIRED_CNT", expiredCount);

        String selection = "FILTER_SEQ = " + filterID;

        database.update("TB_FILTER", values, selection);
    }

    /**
     * Upserts the news row and stamps LAST_DATE with today's date string. isNewsChecked compares
     * against that stamp, so a check counts only on the day it was saved.
     */
    public void saveNewsCheck(int newsSeq, boolean isCheck) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        ContentValues keyValues = new ContentValues();
        keyValues.put("NEWS_SEQ", newsSeq);

        ContentValues values = new ContentValues();
        values.put("IS_CHECK", isCheck);
        values.put("LAST_DATE", TimerInfo.getTodayDateString());

        String where = "NEWS_SEQ = " + newsSeq;

        database.insertIgnore("TB_NEWS", keyValues);
        database.update("TB_NEWS", values, where);
    }

    /**
     * True only when the news row was checked and its LAST_DATE equals today's date string. A
     * check saved on an earlier day reads as false.
     */
    public boolean isNewsChecked(int newsSeq) {
        boolean isCheck = false;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return false;

        String[] projection = { "IS_CHECK" };
        // Today's date string is quoted and compared as text with the LAST_DATE written by
        // saveNewsCheck.
        String where = "NEWS_SEQ = " + newsSeq + " AND LAST_DATE = '" + TimerInfo.getTodayDateString() + "'";
        Cursor c = database.queryWithSelection("TB_NEWS", projection, where);

        if (c.moveToNext()) {
            isCheck = getBoolean(c, "IS_CHECK");
        }

        return isCheck;
    }

    /**
     * Replaces the whole quest list. Every row is deleted first, outside the transaction, and then
     * each quest is written with a key-only insert and a keyed update. Quests missing from the
     * list are gone afterwards.
     */
    public void saveQuests(ArrayList<Quest> quests) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(quests)) return;

        // After the delete, the insertIgnore calls below start from an empty table. Only a seq
        // repeated within the list meets an existing row.
        deleteAllQuests();

        try {
            database.beginTransaction();

            for(Quest quest : quests) {
                ContentValues keyValues = new ContentValues();
                keyValues.put("QUEST_SEQ", quest.getSeq());

                ContentValues values = new ContentValues();
                values.put("FIX_TIER", quest.getFixTier());
                values.put("GOAL_CNT", quest.getGoalCount());
                values.put("USER_GOAL_CNT", quest.getUserGoalCount());
                values.put("GOAL", quest.isGoal());
                values.put("GET_REWARD", quest.isRewarded());
                values.put("IS_REFRESH", quest.isRefresh());
                values.put("MONEY_TYPE", quest.getMoneyType().ordinal());
                values.put("INCREASE", quest.getIncrease());
                values.put("KIND", quest.getType().ordinal());
                // TARGET_SEQ is also written from getFixTier. getQuests reads FIX_TIER and then
                // TARGET_SEQ into setFixTier, so the TARGET_SEQ value is the one that ends up in
                // the object.
                values.put("TARGET_SEQ", quest.getFixTier());

                String where = "QUEST_SEQ = " + quest.getSeq();

                database.insertIgnore("TB_QUEST", keyValues);
                database.update("TB_QUEST", values, where);
            }

            database.markTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the progress and reward columns of one quest by seq. A quest that has no row is not
     * inserted.
     */
    public void updateQuest(Quest quest) {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        if (ObjectUtils.isNull(quest)) return;

        ContentValues values = new ContentValues();
        values.put("FIX_TIER", quest.getFixTier());
        values.put("GOAL_CNT", quest.getGoalCount());
        values.put("USER_GOAL_CNT", quest.getUserGoalCount());
        values.put("GOAL", quest.isGoal());
        values.put("GET_REWARD", quest.isRewarded());
        values.put("IS_REFRESH", quest.isRefresh());
        values.put("MONEY_TYPE", quest.getMoneyType().ordinal());
        values.put("INCREASE", quest.getIncrease());
        values.put("KIND", quest.getType().ordinal());
        values.put("TARGET_SEQ", quest.getFixTier());

        String where = "QUEST_SEQ = " + quest.getSeq();

        database.update("TB_QUEST", values, where);
    }

    /**
     * Reads every quest and maps KIND and MONEY_TYPE ordinals back to their enums without a range
     * check. Returns null without a wrapper.
     */
    public ArrayList<Quest> getQuests() {
        ArrayList<Quest> quests;

        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return null;

        quests = new ArrayList<>();

        Cursor c = database.query("TB_QUEST", null);

        while (c.moveToNext()) {
            Quest quest = new Quest();
            quest.setSeq(getInt(c, "QUEST_SEQ"));
            quest.setFixTier(getInt(c, "FIX_TIER"));
            quest.setGoalCount(getInt(c, "GOAL_CNT"));
            quest.setUserGoalCount(getInt(c, "USER_GOAL_CNT"));
            quest.setGoal(getBoolean(c, "GOAL"));
            quest.setRewarded(getBoolean(c, "GET_REWARD"));
            quest.setRefresh(getBoolean(c, "IS_REFRESH"));
            quest.setMoneyType(MoneyInfo.MoneyType.values()[getInt(c, "MONEY_TYPE")]);
            quest.setIncrease(getInt(c, "INCREASE"));
            quest.setType(QuestInfo.QuestType.values()[getInt(c, "KIND")]);
            quest.setFixTier(getInt(c, "TARGET_SEQ"));
            // Called only after every field has been filled from the row, so it sees the complete
            // quest.
            quest.updateData();

            AppLog.error("quest. tostring : " + quest.toString());
            quests.add(quest);
        }

        return quests;
    }

    /**
     * The null where clause deletes every row of TB_QUEST.
     */
    private void deleteAllQuests() {
        ColorUsDatabase database = getDatabase();

        if (ObjectUtils.isNull(database)) return;

        database.delete("TB_QUEST", null);
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when this class is first initialized,
     * which happens on the first getInstance call. The JVM's class initialization makes sure the
     * instance is created only once, even when calls arrive at the same time.
     */
    private static class GameDatabaseHolder {
        public static final GameDatabase INSTANCE = new GameDatabase();
    }
}
