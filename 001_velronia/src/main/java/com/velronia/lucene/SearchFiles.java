/*
 * Runs a text query against a single profile's index and returns at most one result per ticket.
 * searchIn chooses which fields are searched: subject, body or both. Each hit is joined with
 * ticket status from MessageStatusManager, and hits with no status are dropped. Any exception is
 * logged, and the method returns whatever was collected before it, possibly an empty list.
 */
package com.velronia.lucene;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.domain.IndexResultBean;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.engine.MessageStatusManager;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

/**
 * SearchFiles queries the index of a profile and collects
 * one result per ticket.
 */
public class SearchFiles {
    public ArrayList getSearchResults(String search, String searchIn, String currProfileId) {
        // Keyed by ticket number. Hits come in descending score order, so the record kept for a
        // ticket is its highest-scoring one.
        Hashtable chkForDuplicate = new Hashtable(100);
        ArrayList results = new ArrayList();

        try {
            // The profile id must parse as an integer, so "007" opens the index CreateIndex writes
            // for "7". A non-numeric id returns an empty list.
            Searcher searcher = new IndexSearcher(CreateIndex.getCompleteIndexPath(String.valueOf(Integer.parseInt(currProfileId))));
            Analyzer analyzer = new StandardAnalyzer();
			// Stays empty when searchIn matches none of the labels below. The comparison ignores
			// case, so "subject" also selects the subject field.
			String[] searchFields = new String[0];

            //code for searching all parts and one part at a time
           if(searchIn.equalsIgnoreCase("All Parts")){
               searchFields = new String[2];
               searchFields[0] = "subject";
               searchFields[1] = "body";
           } else if(searchIn.equalsIgnoreCase("Subject")){
               searchFields = new String[1];
               searchFields[0] = "subject";
           } else if(searchIn.equalsIgnoreCase("Body")){
               searchFields = new String[1];
               searchFields[0] = "body";
           }

            // The query text goes through the same StandardAnalyzer used at index time, so its
            // terms match the stored tokens.
            Query query = MultiFieldQueryParser.parse(search, searchFields, analyzer);
            LoggingFW.log(20000, this, "Searching for: " + query.toString("body"));
			LoggingFW.perf(1, "Search", "Search Started");
			Hits hits = searcher.search(query);
			LoggingFW.log(20000, this, hits.length() + " total matching documents");
			for (int i = 0; i < hits.length(); i++) {
				Document doc = hits.doc(i);
				String ticketNo = doc.get("ticketNo");
				String profileId = doc.get("profileId");
				String subject = doc.get("subject");
				String body = doc.get("body");
				// FileDocument stores this field as the decimal string of the file's last-modified
				// time in milliseconds.
				long modified = Long.parseLong(doc.get("modified"));
				IndexResultBean oneRecord = new IndexResultBean();

				// A null status means the ticket is unknown, and the hit is left out of the
				// results.
				StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(ticketNo, profileId);
				if(stat != null){
					int countMail = stat.getCountMail();
	
					if (body != null) {
						// Long bodies are cut to their first 255 characters. For example, a
						// 1000-character body keeps characters 0 to 254.
						if (body.length() > 255) {
							body = body.substring(0, 255);
						}
						oneRecord.setBody(body);
					}
	
					oneRecord.setModifiedDate(modified);
					// Uses the caller's id string, not the stored profileId field that was used
					// for the status lookup.
					oneRecord.setProfileId(currProfileId);
	
					if (subject != null) {
						oneRecord.setSubject(subject);
					}
	
					// For example, a hit score of 0.4567 times 1000 rounds to 457.
					oneRecord.setScore(Math.round(hits.score(i) * 1000.0F));
					oneRecord.setTicketNo(ticketNo);
					oneRecord.setNoOfMail(countMail);
	
					if (chkForDuplicate.get(ticketNo) == null) {
						chkForDuplicate.put(ticketNo, oneRecord);
						results.add(oneRecord);
					}
				}				
			}
			searcher.close();

		} catch (NumberFormatException nfe) {
			LoggingFW.log(40000, this, nfe.getMessage(), nfe);
		} catch (Exception e) {
			LoggingFW.log(40000, this, e.getMessage(), e);
		}
		// Reached on every path, including after a caught exception, so the performance log always
		// records completion.
		LoggingFW.perf(0, "Search", "Search Complete");
        return results;
    }
}
