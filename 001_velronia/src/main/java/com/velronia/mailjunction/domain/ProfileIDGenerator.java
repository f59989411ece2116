package com.velronia.mailjunction.domain;

import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;

/**
 * This class generates the next profile id Number The profile id is a number
 * sequence starting from 1.
 *  
 */
public class ProfileIDGenerator {
    private static ProfileIDGenerator singleton = null;
    
    /**
     * Constructor
     */
    private ProfileIDGenerator() {
    }
    
    /**
     * Factory method
     * 
     * @return
     */
    public static ProfileIDGenerator getInstance() {
        if (singleton == null) {
            singleton = new ProfileIDGenerator();
        }
        return singleton;
    }
        
    /**
     * Returns the next profile id
     * 
     * @return
     */
    public static int getNextNumber() {
        File repositoryDir = new File(MailJunctionConfig.getInstance().getEmailLocation());
        int answer = 1;
        
        if (repositoryDir.isDirectory()) {
            String[] fileList = repositoryDir.list();
            
            for (int i = 0; i < fileList.length; i++) {
                try {
                    int candidate = Integer.parseInt(fileList[i]);
                    if (candidate >= answer) {
                        answer = candidate + 1;
                    }
                } catch (NumberFormatException ex) {
                    // not a profile directory, skip it
                }
            }
            return answer;
        }
        
        return answer;
    }
}
