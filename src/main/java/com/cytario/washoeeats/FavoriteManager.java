/*
 * Keeps the user's favorite businesses in one process-wide in-memory list, loaded once from
 * SharedPreferences under R.string.fav_key and written back whole through Common.serializeObject
 * after every change. Businesses are matched by id, ignoring case. Reads and writes after loading
 * go through Application.context, so the context passed to getInstance matters only for the first
 * load.
 */
package com.cytario.washoeeats;

import android.content.Context;

import com.cytario.washoeeats.datastructures.Business;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {

    private static FavoriteManager favoriteManager;
    private List<Business> favorites;

    /**
     * favorites is still null here, so with nothing stored the default passed in decodes back to
     * null, and toBusinessList turns that into an empty list.
     */
    private FavoriteManager(Context context){
        favorites = toBusinessList(Common.deserializeObject(context, Application.context.getString(R.string.fav_key), favorites));
        if(favorites == null){
            favorites = new ArrayList<>();
        }
    }

    /**
     * Keeps only the Business elements of a stored List and drops anything else; a non-list or
     * null gives an empty list, never null.
     */
    private List<Business> toBusinessList(Object obj){
        List<Business> list = new ArrayList<>();
        if(obj instanceof List){
            for(int i = 0; i < ((List) obj).size(); i++){
                if(((List) obj).get(i) instanceof Business)
                    list.add((Business) ((List) obj).get(i));
            }
        }
        return list;
    }

    /**
     * Creates the instance on the first call; later calls return that same instance and ignore
     * context.
     */
    public static FavoriteManager getInstance(Context context){
        if(favoriteManager == null)
            favoriteManager = new FavoriteManager(context);
        return favoriteManager;
    }

    public List<Business> getFavorites(){
        if(favorites == null){
            favorites = new ArrayList<>();
        }
        return favorites;
    }

    /**
     * Keeps the passed list itself rather than a copy, then saves it.
     */
    public void updateAllFavorites(List<Business> favorites){
        this.favorites = favorites;
        Common.serializeObject(Application.context, Application.context.getString(R.string.fav_key), favorites);
    }

    public void addFavorite(Business business){
        favorites.add(business);
        Common.serializeObject(Application.context, Application.context.getString(R.string.fav_key), favorites);
    }

    /**
     * Removes only the first business whose id matches; the list is saved even when nothing
     * matched.
     */
    public void removeFavorite(Business business){
        for(int i = 0; i < favorites.size(); i++){
            if(favorites.get(i).getId().equalsIgnoreCase(business.getId())){
                favorites.remove(i);
                break;
            }
        }
        Common.serializeObject(Application.context, Application.context.getString(R.string.fav_key), favorites);
    }

    public boolean isFavorite(Business business){
        boolean rtn = false;
        for(int i = 0; i < favorites.size(); i++){
            if(favorites.get(i).getId().equalsIgnoreCase(business.getId())){
                rtn = true;
                break;
            }
        }
        return rtn;
    }
}
