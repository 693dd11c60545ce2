/*
 * Feeds an autocomplete widget with suggestion texts and their numeric ids taken from a
 * SqliteSugestor. The Filter asks the sugestor for matches on a worker thread, packs a text list
 * and an id list into its results, and publishResults swaps both lists in on the UI thread before
 * telling the view to refresh. getItem and getId read the two lists by the same index.
 */
package org.cyvabex.maizdroide.db;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Map;

public class SqliteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> resultList;
        /**
         * Parallel to resultList: the id at each index belongs to the text at the same index.
         */
        private ArrayList<Integer> idList;
        private SqliteSugestor sugestor;
            
        public SqliteSugestor getSugestor() {
            return this.sugestor;
        }
            
        public ArrayList<String>getResultList() {
            return this.resultList;
        }
            
        public SqliteAdapter(SqliteSugestor suggestor, Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.sugestor = suggestor;
        } 
        
        @Override
        public int getCount() {
            // resultList stays null until the first filter run publishes results.
            if (this.resultList == null) {
               return 0;
            }
            
            return this.resultList.size();
        }
         
        @Override
        public String getItem(int index) {
            
            if (this.resultList == null) {
                return null;
            }
            
            return this.resultList.get(index);
        }
        
        public Integer getId(int index) {
            
            if (this.idList == null) {
                return null;
            }
            
            return this.idList.get(index);
        }        
         
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    
                    // With a null constraint, values stay null and count stays 0, so
                    // publishResults keeps the old lists but invalidates the view.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<Map> dataList = sugestor.findSugestion(constraint.toString());
                        
                        // Assign the data to the FilterResults. This runs on a worker thread, so the
                        // new lists reach the adapter only in publishResults, on the UI thread.
                        ArrayList<String> resultList = new ArrayList<String>();
                        ArrayList<Integer> idList = new ArrayList<Integer>();
                        filterResults.values = new Object[] { resultList, idList };
                        if (dataList != null) {
                            for (Map item:dataList) {
                                resultList.add((String)item.get("data"));
                                // Each suggestion map needs a "data" text and an "id" string of
                                // digits; a non-numeric id makes parseInt throw on this worker
                                // thread.
                                idList.add(Integer.parseInt((String)item.get("id")));
                            }
                            
                            // When dataList is null, count stays 0, yet the empty lists still
                            // replace the old ones once published.
                            filterResults.count = resultList.size();
                        }
                    }
                    return filterResults;
                }
                
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try{
                        if (results != null && results.values != null) {
                            resultList = (ArrayList<String>) ((Object[]) results.values)[0];
                            idList = (ArrayList<Integer>) ((Object[]) results.values)[1];
                        }
                        // A count of 0 invalidates the view instead of refreshing it.
                        if (results != null && results.count > 0) {
                           notifyDataSetChanged();
                        }
                        else {
                           notifyDataSetInvalidated();
                        }
                    }catch(Exception e){
                        Log.e("SqliteAdapter", "publishResults", e);
                    }
                }
            };
        }
    }
