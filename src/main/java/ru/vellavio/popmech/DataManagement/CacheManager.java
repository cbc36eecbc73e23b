/*
 * Keeps three in-memory maps of lists in front of DataBaseHandler and hands out one shared
 * instance; articles are keyed by issue ID, issue numbers by year and comments by article ID. Each
 * get method checks its map first. On a miss it loads from the database, throws NoDataException
 * when nothing usable comes back and otherwise stores the result. Insert methods only add keys
 * that are absent and update methods only replace keys that exist, and both ignore null or empty
 * lists. The InDb methods pass lists straight to the database without touching the maps.
 */
package ru.vellavio.popmech.DataManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ru.vellavio.popmech.beans.CommentsBean;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.utils.NoDataException;

public class CacheManager {
	private static CacheManager cacheManager;
	private HashMap<Integer,ArrayList<NumberBean>> archiveData;
	private HashMap<Integer,ArrayList<NewsTabBean>> articlesData;
	private HashMap<Integer,ArrayList<CommentsBean>> commentData;
	private DataBaseHandler dbh;
	
	
	/**
	 * The context is used only by the first call, which creates the instance and its database
	 * handler; later calls return the same object whatever context they pass.
	 */
	public static CacheManager getInstance(Context context){
		if(cacheManager == null){
			synchronized (CacheManager.class) {
				if(cacheManager == null){
					cacheManager = new CacheManager(context);
				}
			}
		}
		return cacheManager;
	}
	
	private CacheManager(Context context){
		dbh = DataBaseHandler.getInstance(context);
		archiveData = new HashMap<Integer,ArrayList<NumberBean>>(10);
		commentData = new HashMap<Integer,ArrayList<CommentsBean>>(10);
		articlesData = new HashMap<Integer,ArrayList<NewsTabBean>>(20);
	}
	
	
	public void insertArticle(Integer magID,ArrayList<NewsTabBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				// An existing entry wins, so a second insert for the same ID is dropped; replacing
				// cached articles needs updateArticle.
				if(!articlesData.containsKey(magID)){
					articlesData.put(magID, objects);
				}
			}
		}
	}
	
	public void sortArticleList(ArrayList<NewsTabBean> objects){
		Comparator<NewsTabBean> comparator = new Comparator<NewsTabBean>() {
	
			@Override
			public int compare(NewsTabBean object1, NewsTabBean object2) {
				// Orders the list in place by getMag_str ascending; equal values keep their
				// relative order because Collections.sort is stable.
				return object1.getMag_str() > object2.getMag_str() ? 1
						: (object1.getMag_str() < object2.getMag_str() ? -1
								: 0);
			}
		};
		Collections.sort(objects,comparator);
	}
	
	public void updateArticle(Integer magID,ArrayList<NewsTabBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				if(articlesData.containsKey(magID)){
					articlesData.put(magID, objects);
				}
			}
		}
	}
	
	
	public ArrayList<NewsTabBean> getArticlesList(Integer magID) throws NoDataException{
		ArrayList<NewsTabBean> objects;
		if(articlesData.containsKey(magID)){
			// A hit returns the cached list object itself, so changes the caller makes to it also
			// change the cache.
			objects = articlesData.get(magID);
		}else{
			objects = dbh.selectArticlesByNumbersId(magID);
			if(objects == null){
				throw new NoDataException();
			}else{
				// A non-null but empty result is returned without being cached, because
				// insertArticle skips empty lists, so the next call for this ID queries the
				// database again.
				insertArticle(magID, objects);
			}
		}
		return objects;
	}
	
	public void deleteCacheInformationFor(Integer magID){
		if(articlesData.containsKey(magID)){
			articlesData.remove(magID);
		}
		// The database rows are deleted even when the ID was not in the map.
		dbh.deleteArticlesForId(magID);
	}
	
	
	public void insertNumbers(Integer year,ArrayList<NumberBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				if(!archiveData.containsKey(year)){
					// The map stores its own copy of the list, so later changes to the caller's
					// list do not reach the cache.
					ArrayList<NumberBean> newList = new ArrayList<NumberBean>(objects.size());
					for(NumberBean bean:objects){
						newList.add(bean);
					}
					archiveData.put(year, newList);
				}
			}
		}
	}
	
	public void updateNumbers(Integer year,ArrayList<NumberBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				if(archiveData.containsKey(year)){
					ArrayList<NumberBean> newList = new ArrayList<NumberBean>(objects.size());
					for(NumberBean bean:objects){
						newList.add(bean);
					}
					archiveData.put(year, newList);
					// The database receives the caller's list, while the map keeps the copy.
					dbh.updateNumber(year, objects);
				}
			}
		}
	}
	
	public void insertArticlesInDB(ArrayList<NewsTabBean> objects){
		dbh.insertArticles(objects, false);
	}
	
	public void insertNumbersInDb(ArrayList<NumberBean> objects){
		dbh.insertNumbers(objects);
	}
	
	public void insertCommentsInDb(ArrayList<CommentsBean> objects){
		dbh.insertComments(objects);
	}
	
	
	// Drops the first entry of the list
	public void validateList(ArrayList<NumberBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				objects.remove(0);
				objects.trimToSize();
			}
		}
	}
	
	public ArrayList<NumberBean> getNumbers(Integer year) throws NoDataException{
		ArrayList<NumberBean> objects;
		
		if(archiveData.containsKey(year)){
			ArrayList<NumberBean> cacheObjects = archiveData.get(year);
			// Hands back a copy, so callers such as validateList can remove entries without
			// shrinking the cached list.
			objects = new ArrayList<NumberBean>(cacheObjects);	
		}else{
			objects = dbh.selectNumbersByYear(year);
			// A year needs at least two numbers to count as data; a result of 0 or 1 entries
			// throws, just as null does.
			if(objects == null || objects.size() <= 1){
				throw new NoDataException();
			}else{
				// The caller gets the database list itself, while the map keeps a copy of it.
				insertNumbers(year, objects);
			}
		}
		return objects;
	}

	
	public void insertComments(Integer id,ArrayList<CommentsBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				if(!commentData.containsKey(id)){
					commentData.put(id, objects);
				}
			}
		}
	}
	
	public ArrayList<CommentsBean> getComments(Integer id) throws NoDataException{
		ArrayList<CommentsBean> objects;
		if(commentData.containsKey(id)){
			objects = commentData.get(id);
		}else{
			objects = dbh.selectCommentsByArticleId(id);
			if(objects == null){
				throw new NoDataException();
			}else{
				// As with articles, an empty list is returned here but not cached.
				insertComments(id, objects);
			}
		}
		return objects;
	}
	
	public void updateComments(Integer id,ArrayList<CommentsBean> objects){
		if(objects != null){
			if(objects.size() > 0){
				if(commentData.containsKey(id)){
					commentData.put(id, objects);
				}
			}
		}
	}
}
