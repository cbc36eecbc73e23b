package ru.vellavio.popmech.DataManagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import ru.vellavio.popmech.Settings;
import ru.vellavio.popmech.beans.ArticleBean;
import ru.vellavio.popmech.beans.CommentsBean;
import ru.vellavio.popmech.beans.ImageBean;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.beans.RubricBean;
import ru.vellavio.popmech.utils.RandomGUID;

/**
 * Класс для работы с базой
 */
public class DataBaseHandler {

    private static final String DATABASE_NAME = "popmech.db";
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME_NUMBERS = "NUMBERS";
    private static final String TABLE_NAME_ARTICLE = "ARTICLE";
    private static final String TABLE_NAME_PHOTOS = "PHOTOS";
    private static final String TABLE_NAME_COMMENTS = "COMMENTS";
    private static final String TABLE_NAME_RUBRICS = "RUBRICS";
    private static final String TABLE_NAME_UUID = "UUID";
    private static DataBaseHandler dbh;
    /**
     * Column order here fixes the bind indexes 1-16 used in insertArticles and insertArticle; both
     * must change with it.
     */
    private final String INSERTARTICLE = "INSERT INTO " + TABLE_NAME_ARTICLE + " (id,type,magID,magStr,themeID,themeStr,header,_desc,dateAdd,view,comments,imgUrl,cacheUrl,isCache,isNews,pubDate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private final String INSERTNUMBER = "INSERT INTO " + TABLE_NAME_NUMBERS + " (id,magID,date,year,month,imgPreview,announces,isBuy) VALUES (?,?,?,?,?,?,?,?)";
    private final String INSERTPHOTO = "INSERT INTO " + TABLE_NAME_PHOTOS + " (articleID,imgPreview,imgFull,name,_desc) VALUES (?,?,?,?,?)";
    private final String INSERTCOMMENT = "INSERT INTO " + TABLE_NAME_COMMENTS + " (id,dateAdd,userID,userNick,rating,sourceID,sourceType,comment) VALUES (?,?,?,?,?,?,?,?)";
    private final String INSERTRUBRIC = "INSERT INTO " + TABLE_NAME_RUBRICS + " (id,sortNumber,name,inArticle,inBlog,inCommunity,inVideo) VALUES (?,?,?,?,?,?,?)";
    private boolean debug = false;
    private Context context;
    private SQLiteDatabase db;
    /**
     * Compiled once in the constructor and reused by rebinding; every index is rebound before each
     * execute, so nothing from the previous row remains.
     */
    private SQLiteStatement insertArticle;
    private SQLiteStatement insertNumber;
    private SQLiteStatement insertPhoto;
    private SQLiteStatement insertComment;
    private SQLiteStatement insertRubric;
    private DataStorage ds;

    /**
     * Закрывает соединение с базой
     */
    public void close() {
        insertArticle.close();
        insertNumber.close();
        insertPhoto.close();
        insertComment.close();
        insertRubric.close();
        db.close();
        // Clearing the singleton lets the next getInstance open a new connection; the closed
        // instance must not be reused by callers holding it.
        dbh = null;
    }

    /**
     * Проверяет закрылось ли соединение с базой
     */
    public boolean isClose() {
        return !db.isOpen();
    }

    /**
     * Закрывает курсор
     *
     * @param locCursor
     */
    private void closeCursor(Cursor locCursor) {
        if (locCursor != null && !locCursor.isClosed()) {
            locCursor.close();
        }
    }

    /**
     * Возвращает ArrayList объектов NumberBean выбранных по указанному году
     *
     * @param year
     */
    public ArrayList<NumberBean> selectNumbersByYear(int year) {
        ArrayList<NumberBean> objects = null;
        String sqlQuery = "SELECT id,magID,date,year,month,imgPreview,announces FROM " +
                TABLE_NAME_NUMBERS +
                " WHERE year=" + "\"" + year + "\"" + " order by month desc";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<NumberBean>(cursor.getCount());
                do {
                    NumberBean bean = new NumberBean();
                    bean.setId(cursor.getInt(0));
                    bean.setMagNumber(cursor.getInt(1));
                    bean.setDate(cursor.getString(2));
                    bean.setYearDigit(cursor.getInt(3));
                    bean.setMonthId(cursor.getInt(4));
                    bean.setCoverPreview(cursor.getString(5));
                    bean.setAnnounceAll(cursor.getString(6));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("selectsNumbers", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Возвращает ArrayList объектов CommentsBean выбранных по указанному id статьи
     *
     * @param id
     */
    public ArrayList<CommentsBean> selectCommentsByArticleId(int id) {
        ArrayList<CommentsBean> objects = null;
        String sqlQuery = "SELECT id,dateAdd,userID,userNick,rating,sourceID,sourceType,comment FROM " +
                TABLE_NAME_COMMENTS + " WHERE sourceID=\"" + id + "\" " + "order by dateAdd desc";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                // The list is created only when at least one row matches, so every select method
                // here returns null, not an empty list, when nothing matches or the query fails.
                objects = new ArrayList<CommentsBean>(cursor.getCount());
                do {
                    CommentsBean bean = new CommentsBean();
                    bean.setId(cursor.getInt(0));
                    bean.setDateDB(cursor.getLong(1));
                    bean.setUserId(cursor.getInt(2));
                    bean.setUserNick(cursor.getString(3));
                    bean.setRating(cursor.getInt(4));
                    bean.setSourceId(cursor.getInt(5));
                    bean.setSourceType(cursor.getInt(6));
                    bean.setComment(cursor.getString(7));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("SelectComments", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Возвращает ArrayList объектов ImageBean выбранных по указанному id статьи
     *
     * @param articleID
     */
    public ArrayList<ImageBean> selectImagesByArticleId(int articleID) {
        ArrayList<ImageBean> objects = null;
        String sqlQuery = "SELECT imgPreview,imgFull,name,_desc FROM " +
                TABLE_NAME_PHOTOS + " WHERE articleID=\"" + articleID + "\"";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<ImageBean>(cursor.getCount());
                do {
                    ImageBean bean = new ImageBean();
                    bean.setPreview(cursor.getString(0));
                    bean.setFull(cursor.getString(1));
                    bean.setName(cursor.getString(2));
                    bean.setDesc(cursor.getString(3));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("SelectImages", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Возвращает ArrayList объектов NewsTabBean удовлетворяющих условиям
     *
     * @param offset
     * @param rubric
     */
    public ArrayList<NewsTabBean> selectNews(int offset, int rubric) {
        ArrayList<NewsTabBean> objects = null;
        String theme;
        // Rubric 0 means all rubrics: no themeID filter is added.
        if (rubric == 0)
            theme = "";
        else
            theme = " and themeID=\"" + rubric + "\"";
        String sqlQuery = "SELECT id,type,magID,magStr,themeID,themeStr,header,_desc,dateAdd,view,comments,imgUrl,cacheUrl,isCache FROM " +
                TABLE_NAME_ARTICLE +
                " WHERE isNews = \"true\" " + theme +
                " order by dateAdd desc,id LIMIT 20 OFFSET " + offset;
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<NewsTabBean>(cursor.getCount());
                do {
                    NewsTabBean bean = new NewsTabBean();
                    bean.setId(cursor.getInt(0));
                    bean.setType(cursor.getInt(1));
                    bean.setMag_id(cursor.getInt(2));
                    bean.setMag_str(cursor.getInt(3));
                    bean.setTheme_id(cursor.getInt(4));
                    bean.setTheme_name(cursor.getString(5));
                    bean.setHeader(cursor.getString(6));
                    bean.setBrief(cursor.getString(7));
                    bean.setDateDB(cursor.getLong(8));
                    bean.setViews(cursor.getInt(9));
                    bean.setComments(cursor.getInt(10));
                    bean.setPreview_img(cursor.getString(11));
                    bean.setCacheUrl(cursor.getString(12));
                    // Boolean.parseBoolean returns false for null or any text other than "true",
                    // ignoring case.
                    bean.setCache(Boolean.parseBoolean(cursor.getString(13)));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);

        } catch (SQLException sqle) {
            if (debug)
                Log.e("SelectNews", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Удаляет все статьи с указанным magID
     *
     * @param magID
     */
    public void deleteArticlesForId(int magID) {
        try {
            String sqlQuery = "DELETE FROM " + TABLE_NAME_ARTICLE + " WHERE magID =\"" + magID + "\"";
            db.execSQL(sqlQuery);
        } catch (SQLException sqle) {
            Log.e("DBH", sqle.toString());
        }
    }

    /**
     * Возвращает ArrayList объектов NewsTabBean удовлетворяющих условиям
     *
     * @param magID
     */
    public ArrayList<NewsTabBean> selectArticlesByNumbersId(int magID) {
        ArrayList<NewsTabBean> objects = null;
        String sqlQuery = "SELECT id,type,magID,magStr,themeID,themeStr,header,_desc," +
                "dateAdd,view,comments,imgUrl,cacheUrl,isCache FROM " +
                TABLE_NAME_ARTICLE +
                " WHERE magID=" +
                "\"" + magID + "\"" +
                " and (type=\"2\" or type=\"4\")";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<NewsTabBean>(cursor.getCount());
                do {
                    NewsTabBean bean = new NewsTabBean();
                    bean.setId(cursor.getInt(0));
                    bean.setType(cursor.getInt(1));
                    bean.setMag_id(cursor.getInt(2));
                    bean.setMag_str(cursor.getInt(3));
                    bean.setTheme_id(cursor.getInt(4));
                    bean.setTheme_name(cursor.getString(5));
                    bean.setHeader(cursor.getString(6));
                    bean.setBrief(cursor.getString(7));
                    bean.setDateDB(cursor.getLong(8));
                    bean.setViews(cursor.getInt(9));
                    bean.setComments(cursor.getInt(10));
                    bean.setPreview_img(cursor.getString(11));
                    bean.setCacheUrl(cursor.getString(12));
                    bean.setCache(Boolean.parseBoolean(cursor.getString(13)));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("SelectArticles", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Возвращает ArrayList объектов RubricBean из всех существующих рубрик
     */
    public ArrayList<RubricBean> selectRubrics() {
        ArrayList<RubricBean> objects = null;
        String sqlQuery = "SELECT id,sortNumber,name,inArticle,inBlog,inCommunity,inVideo FROM " +
                TABLE_NAME_RUBRICS;
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<RubricBean>(cursor.getCount());
                do {
                    RubricBean bean = new RubricBean();
                    bean.setId(cursor.getString(0));
                    bean.setSort_number(cursor.getString(1));
                    bean.setName(cursor.getString(2));
                    bean.setIn_articles_total(cursor.getString(3));
                    bean.setIn_blogs_total(cursor.getString(4));
                    bean.setIn_community_total(cursor.getString(5));
                    bean.setIn_video_total(cursor.getString(6));
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("SelectRubrics", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Возвращает NewsTabBean по указанному id статьи, если id не найдено - возвращает null
     *
     * @param id
     */
    public NewsTabBean selectNewsTabBeanById(int id) {
        NewsTabBean bean = null;
        String sqlQuery = "SELECT id,type,magID,magStr,themeID,themeStr,header,_desc," +
                "dateAdd,view,comments,imgUrl,cacheUrl,isCache FROM " +
                TABLE_NAME_ARTICLE +
                " WHERE id=" +
                "\"" + id + "\"";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                bean = new NewsTabBean();
                bean.setId(cursor.getInt(0));
                bean.setType(cursor.getInt(1));
                bean.setMag_id(cursor.getInt(2));
                bean.setMag_str(cursor.getInt(3));
                bean.setTheme_id(cursor.getInt(4));
                bean.setTheme_name(cursor.getString(5));
                bean.setHeader(cursor.getString(6));
                bean.setBrief(cursor.getString(7));
                bean.setDateDB(cursor.getLong(8));
                bean.setViews(cursor.getInt(9));
                bean.setComments(cursor.getInt(10));
                bean.setPreview_img(cursor.getString(11));
                bean.setCacheUrl(cursor.getString(12));
                bean.setCache(Boolean.parseBoolean(cursor.getString(13)));
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("selectNewsTabBeanById", sqle.getMessage());
        }
        return bean;
    }

    public boolean isCached(int id) {
        boolean result = false;
        try {
            // Returns false when the id is missing or isCache is not "true".
            String sqlQuery = "SELECT isCache FROM ARTICLE WHERE id=" + "\"" + id + "\"";
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                result = Boolean.parseBoolean(cursor.getString(0));
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
        }
        return result;
    }

    public String getCacheUrlById(int id) {
        String result = null;
        try {
            String sqlQuery = "SELECT cacheUrl FROM ARTICLE WHERE id=" + "\"" + id + "\"";
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
        }
        return result;
    }

    public void updateArticle(String cacheUrl, int id, boolean cache) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("isCache", String.valueOf(cache));
            // A null URL is stored as an empty string rather than NULL.
            if (cacheUrl == null)
                cacheUrl = "";
            cv.put("cacheUrl", cacheUrl);
            db.update(TABLE_NAME_ARTICLE, cv, "id=" + "\"" + id + "\"", null);
        } catch (SQLException sqle) {
        }
    }

    public void setNumberPurchaseStatus(int id, boolean status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("isBuy", Boolean.valueOf(status).toString());
            // Matches on magID, not id, so callers must pass the magID.
            db.update(TABLE_NAME_NUMBERS, cv, "magID=" + "\"" + id + "\"", null);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("setNumberPurchaseStatus", "");
        }
    }

    public void insertNumbers(ArrayList<NumberBean> numbers) {
        if (numbers != null && numbers.size() > 0) {
            for (NumberBean bean : numbers) {
                insertOneNumber(bean);
            }
        }
    }

    public void updateNumber(int year, ArrayList<NumberBean> numbers) {
        try {
            // Only unpurchased issues of the year are deleted first, so purchased rows survive;
            // reinserting them collides on magID and falls into the purchase-status branch of
            // insertOneNumber.
            db.delete(TABLE_NAME_NUMBERS, "year=" + "\"" + year + "\"" + " AND isBuy=\"false\"", null);
            insertNumbers(numbers);
        } catch (SQLException sqle) {
        }
    }

    public void insertOneNumber(NumberBean number) {
        if (number != null) {
            try {
                insertNumber.bindLong(1, number.getId());
                insertNumber.bindLong(2, number.getMagNumber());
                insertNumber.bindString(3, number.getDate());
                insertNumber.bindLong(4, number.getYearDigit());
                insertNumber.bindLong(5, number.getMonthId());
                insertNumber.bindString(6, number.getCoverPreview());
                insertNumber.bindString(7, number.getAnnounces());
                insertNumber.bindString(8, Boolean.valueOf(number.isBuyied()).toString());
                insertNumber.executeInsert();
            } catch (SQLException sqle) {
                if (debug)
                    Log.e("INSERTNUMBER:", sqle.getMessage());
                // An insert that fails, typically because magID (the primary key) already exists,
                // still records a purchase by updating the existing row's isBuy.
                if (number.isBuyied()) {
                    // Passes magID, matching the WHERE clause in setNumberPurchaseStatus, not the
                    // row's id.
                    setNumberPurchaseStatus(number.getMagNumber(), true);
                }
            }
        }
    }

    /**
     * Возвращает ArrayList объектов NumberBean для купленных номеров
     */
    public ArrayList<NumberBean> selectPurchasedNumbers() {
        ArrayList<NumberBean> objects = null;
        String sqlQuery = "SELECT id,magID,date,year,month,imgPreview,announces FROM " +
                TABLE_NAME_NUMBERS +
                " WHERE isBuy=" + "\"" + "true" + "\"";
        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                objects = new ArrayList<NumberBean>(cursor.getCount());
                do {
                    NumberBean bean = new NumberBean();
                    bean.setId(cursor.getInt(0));
                    bean.setMagNumber(cursor.getInt(1));
                    bean.setDate(cursor.getString(2));
                    bean.setYearDigit(cursor.getInt(3));
                    bean.setMonthId(cursor.getInt(4));
                    bean.setCoverPreview(cursor.getString(5));
                    bean.setAnnounceAll(cursor.getString(6));
                    bean.setBuyied(true);
                    objects.add(bean);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (SQLException sqle) {
            if (debug)
                Log.e("selectsPurchasedNumbers", sqle.getMessage());
        }
        return objects;
    }

    /**
     * Вставляет объекты из ArrayList пришедшего в качестве параметра, в таблицу COMMENTS
     *
     * @param comment
     */
    public void insertComments(ArrayList<CommentsBean> comment) {
        if (comment != null && comment.size() > 0) {
            for (CommentsBean com : comment) {
                try {
                    insertComment.bindLong(1, com.getId());
                    insertComment.bindLong(2, com.getDateAdd());
                    insertComment.bindLong(3, com.getUserId());
                    insertComment.bindString(4, com.getUserNick());
                    insertComment.bindLong(5, com.getRating());
                    insertComment.bindLong(6, com.getSourceId());
                    insertComment.bindLong(7, com.getSourceType());
                    insertComment.bindString(8, com.getComment().toString());
                    insertComment.executeInsert();
                } catch (SQLException sqle) {
                    if (debug)
                        Log.e("InsertComments:", sqle.getMessage());
                }
            }
        }
    }

    /**
     * Вставляет объекты из ArrayList пришедшего в качестве параметра, в таблицу PHOTOS
     *
     * @param images
     */
    public void insertImage(ArrayList<ImageBean> images, int articleID) {
        if (images != null && images.size() > 0) {
            for (ImageBean image : images) {
                try {
                    insertPhoto.bindLong(1, articleID);
                    insertPhoto.bindString(2, image.getPreview());
                    insertPhoto.bindString(3, image.getFull());
                    insertPhoto.bindString(4, image.getName());
                    insertPhoto.bindString(5, image.getDesc());
                    insertPhoto.executeInsert();
                } catch (SQLException sqle) {
                    if (debug)
                        Log.e("InsertImage:", sqle.getMessage());
                }
            }
        }
    }

    /**
     * Вставляет объекты из ArrayList пришедшего в качестве параметра, в таблицу RUBRICS
     *
     * @param rubrics
     */
    public void insertRubric(ArrayList<RubricBean> rubrics) {
        if (rubrics != null && rubrics.size() > 0) {
            for (RubricBean rubric : rubrics) {
                try {
                    insertRubric.bindString(1, rubric.getId());
                    insertRubric.bindString(2, rubric.getSort_number());
                    insertRubric.bindString(3, rubric.getName());
                    insertRubric.bindString(4, rubric.getIn_articles_total());
                    insertRubric.bindString(5, rubric.getIn_blogs_total());
                    insertRubric.bindString(6, rubric.getIn_community_total());
                    insertRubric.bindString(7, rubric.getIn_video_total());
                    insertRubric.executeInsert();
                } catch (SQLException sqle) {
                    if (debug)
                        Log.e("InsertRubric", sqle.getMessage());
                }
            }
        }
    }

    /**
     * Вставляет объекты из ArrayList пришедшего в качестве параметра, в таблицу ARTICLE
     *
     * @param articles
     */
    public void insertArticles(ArrayList<NewsTabBean> articles, boolean isCategories) {
        if (articles != null && articles.size() > 0) {
            long pubDate = new Date().getTime();
            for (NewsTabBean article : articles) {
                try {
                    insertArticle.bindLong(1, article.getId());
                    insertArticle.bindLong(2, article.getType());
                    insertArticle.bindLong(3, article.getMag_id());
                    insertArticle.bindLong(4, article.getMag_str());
                    insertArticle.bindLong(5, article.getTheme_id());
                    insertArticle.bindString(6, article.getTheme_name());
                    insertArticle.bindString(7, article.getHeader());
                    insertArticle.bindString(8, article.getBrief());
                    // dateAdd is stored as epoch milliseconds and read back with getLong.
                    insertArticle.bindLong(9, article.getDate_add().getTime());
                    insertArticle.bindLong(10, article.getViews());
                    insertArticle.bindLong(11, article.getComments());
                    insertArticle.bindString(12, article.getPreview_img());
                    // cacheUrl starts null and isCache "false"; updateArticle sets them once the
                    // article is cached.
                    insertArticle.bindNull(13);  //cacheUrl
                    insertArticle.bindString(14, "false");
                    // isCategories is written as isNews, which is what selectNews filters on.
                    insertArticle.bindString(15, String.valueOf(isCategories));
                    // One timestamp for the whole batch, so all these articles expire together in
                    // clearCache.
                    insertArticle.bindLong(16, pubDate);
                    insertArticle.executeInsert();
                } catch (SQLException sqle) {
                    if (debug)
                        Log.e("INSERTARTICLES:", sqle.getMessage());
                }
            }
        }
    }

    /**
     * Вставляет объект ArticleBean в таблицу ARTICLE
     *
     * @param articles
     */
    public void insertArticle(ArticleBean articles) {
        try {
            insertArticle.bindLong(1, articles.getId());
            insertArticle.bindLong(2, articles.getType());
            insertArticle.bindLong(3, articles.getMagId());
            insertArticle.bindString(4, articles.getMagStr());
            insertArticle.bindLong(5, articles.getThemeId());
            insertArticle.bindString(6, articles.getThemeStr());
            insertArticle.bindString(7, articles.getHeader());
            insertArticle.bindString(8, articles.getBrief());
            insertArticle.bindLong(9, articles.getDataAdd());
            insertArticle.bindLong(10, articles.getViews());
            insertArticle.bindLong(11, articles.getComments());
            insertArticle.bindString(12, articles.getPreviewImg());
            insertArticle.bindNull(13);  //cacheUrl
            insertArticle.bindString(14, "false");
            insertArticle.bindString(15, "false");
            insertArticle.bindLong(16, (new Date()).getTime());
            insertArticle.executeInsert();
        } catch (SQLException sqle) {
            if (debug)
                Log.e("INSERTARTICLES2:", sqle.getMessage());
        }
    }

    /**
     * Удаляет устаревшие кэшированные статьи вместе с их фото, комментариями и файлом кэша
     */
    public void clearCache() {
        if (Settings.ClearCache(context)) {
            long locPubDate = new Date().getTime();
            long locCacheSetting = Settings.CacheLife(context) * 1000L * 60 * 60 * 24;    //перевод количества дней в милисекунды
            long locUnCacheDate = locPubDate - locCacheSetting;
            String sqlQuery = "SELECT id,isCache,cacheUrl FROM " + TABLE_NAME_ARTICLE
                    + " where pubDate<\"" + locUnCacheDate + "\"";
            try {
                Cursor cursor = db.rawQuery(sqlQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        boolean isCached = Boolean.parseBoolean(cursor.getString(1));
                        String cacheUrl = cursor.getString(2);
                        if (isCached) {
                            // Each article is deleted with its photos and comments in its own
                            // transaction, so one failure rolls back only that article's rows.
                            db.beginTransaction();
                            try {
                                db.delete(TABLE_NAME_ARTICLE, "id=" + "\"" + id + "\"", null);
                                db.delete(TABLE_NAME_PHOTOS, "articleID=" + "\"" + id + "\"", null);
                                db.delete(TABLE_NAME_COMMENTS, "sourceID=" + "\"" + id + "\"", null);
                                // The file is deleted inside the transaction, so if a later step
                                // fails the rows are rolled back but the file is already gone.
                                ds.deleteFile(cacheUrl);
                                db.setTransactionSuccessful();
                            } catch (SQLException sqle) {
                            }
                            // endTransaction commits only if setTransactionSuccessful was reached;
                            // a swallowed SQLException leaves it unset and the deletes roll back.
                            db.endTransaction();
                        }
                    } while (cursor.moveToNext());
                }
                closeCursor(cursor);
            } catch (SQLException sqle) {
                if (debug)
                    Log.e("ClearCache", sqle.getMessage());
            }
        }
    }

    /**
     * Конструктор. Создает подключение к базе
     */
    private DataBaseHandler(Context context) {
        this.context = context;
        ds = new DataStorage();
        OpenHelper openHelper = new OpenHelper(this.context);
        // Opening triggers onCreate or onUpgrade before the statements below are compiled against
        // the schema.
        this.db = openHelper.getWritableDatabase();
        this.insertArticle = this.db.compileStatement(INSERTARTICLE);
        this.insertNumber = this.db.compileStatement(INSERTNUMBER);
        this.insertPhoto = this.db.compileStatement(INSERTPHOTO);
        this.insertComment = this.db.compileStatement(INSERTCOMMENT);
        this.insertRubric = this.db.compileStatement(INSERTRUBRIC);
    }

    /**
     * Возвращает единственный экземпляр класса
     */
    public static DataBaseHandler getInstance(Context context) {
        // Double-checked creation; dbh is not volatile. The first caller's context is kept for the
        // process lifetime.
        if (dbh == null) {
            synchronized (DataBaseHandler.class) {
                if (dbh == null)
                    dbh = new DataBaseHandler(context);
            }
        }
        return dbh;
    }

    /**
     * Создает и обновляет базу
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Raising DATABASE_VERSION requires a matching branch in onUpgrade; versions without
            // one are left unchanged.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME_ARTICLE + " ("
                    + "id INTEGER PRIMARY KEY,"
                    + "type INTEGER,"
                    + "magID INTEGER,"
                    + "magStr INTEGER,"
                    + "themeID INTEGER,"
                    + "themeStr TEXT,"
                    + "header TEXT,"
                    + "_desc TEXT,"
                    + "dateAdd INTEGER,"
                    + "view INTEGER,"
                    + "comments INTEGER,"
                    + "imgUrl TEXT,"
                    + "cacheUrl TEXT,"
                    + "isCache TEXT,"
                    + "isNews TEXT,"
                    + "pubDate INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_NUMBERS + " ("
                    + "id INTEGER ,"
                    + "magID INTEGER PRIMARY KEY,"
                    + "date TEXT,"
                    + "year INTEGER,"
                    + "month INTEGER,"
                    + "imgPreview TEXT,"
                    + "announces TEXT,"
                    + "isBuy TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_PHOTOS + " ("
                    + "id INTEGER PRIMARY KEY,"
                    + "articleID INTEGER,"
                    + "imgPreview TEXT,"
                    + "imgFull TEXT,"
                    + "name TEXT,"
                    + "_desc TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_COMMENTS + " ("
                    + "id INTEGER PRIMARY KEY,"
                    + "dateAdd INTEGER,"
                    + "userID INTEGER,"
                    + "userNick TEXT,"
                    + "rating INTEGER,"
                    + "sourceID INTEGER,"
                    + "sourceType TEXT,"
                    + "comment TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_RUBRICS + " ("
                    + "id TEXT PRIMARY KEY,"
                    + "sortNumber TEXT,"
                    + "name TEXT,"
                    + "inArticle TEXT,"
                    + "inBlog TEXT,"
                    + "inCommunity TEXT,"
                    + "inVideo TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_UUID + " ("
                    + "uuid TEXT)");
            // The UUID is generated once at creation and read back by getUUID; it changes only if
            // the database is recreated.
            RandomGUID rand = new RandomGUID();
            String uuid = rand.getRandomGUID();
            db.execSQL("INSERT INTO " + TABLE_NAME_UUID
                    + " VALUES (\"" + uuid + "\")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each upgrade path is listed by exact version pair, so a new version must add
            // branches for every older version.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("CREATE TABLE " + TABLE_NAME_UUID + " ("
                        + "uuid TEXT)");
                RandomGUID rand = new RandomGUID();
                String uuid = rand.getRandomGUID();
                db.execSQL("INSERT INTO " + TABLE_NAME_UUID
                        + " VALUES (\"" + uuid + "\")");
                db.execSQL("ALTER TABLE " + TABLE_NAME_NUMBERS
                        + " ADD COLUMN " + "isBuy TEXT NOT NULL DEFAULT 'false' ");
            }
            else if (oldVersion == 2 && newVersion == 3) {
                // Dropping NUMBERS discards stored purchase flags; the table is refilled from
                // later inserts.
                db.execSQL("DROP TABLE "+ TABLE_NAME_NUMBERS);
                db.execSQL("CREATE TABLE " + TABLE_NAME_NUMBERS + " ("
                +"id INTEGER ,"
                +"magID INTEGER PRIMARY KEY,"
                +"date TEXT,"
                +"year INTEGER,"
                +"month INTEGER,"
                +"imgPreview TEXT,"
                +"announces TEXT,"
                +"isBuy TEXT)");
            }
            else if (oldVersion == 1 && newVersion == 3) {
                db.execSQL("CREATE TABLE " + TABLE_NAME_UUID + " ("
                        + "uuid TEXT)");
                RandomGUID rand = new RandomGUID();
                String uuid = rand.getRandomGUID();
                db.execSQL("INSERT INTO " + TABLE_NAME_UUID
                        + " VALUES (\"" + uuid + "\")");
                // This column is added then immediately lost when the table is dropped and
                // recreated below.
                db.execSQL("ALTER TABLE " + TABLE_NAME_NUMBERS
                        + " ADD COLUMN " + "isBuy TEXT NOT NULL DEFAULT 'false' ");
                db.execSQL("DROP TABLE "+ TABLE_NAME_NUMBERS);
                db.execSQL("CREATE TABLE " + TABLE_NAME_NUMBERS + " ("
                        +"id INTEGER ,"
                        +"magID INTEGER PRIMARY KEY,"
                        +"date TEXT,"
                        +"year INTEGER,"
                        +"month INTEGER,"
                        +"imgPreview TEXT,"
                        +"announces TEXT,"
                        +"isBuy TEXT)");
            }
        }
    }

    public String getUUID() {
        String sqlQuery = "SELECT uuid FROM " + TABLE_NAME_UUID;
        // Unlike the other queries, an SQLException here is not caught and reaches the caller.
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String uuid = null;
        // Returns null if the UUID table is empty.
        if (cursor.moveToFirst()) {
            uuid = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return uuid;
    }
}
