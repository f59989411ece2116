/*
 * Runs an interactive console harness around a FileManager built over a corpus directory. main
 * builds the manager through createFileObject, then calls runMenu in a loop; each menu choice maps
 * to a method that prompts for input and calls the manager to add, delete, validate, purge, save
 * or report counts. The multi-threaded test starts ThreadWorker runnables that share this tester's
 * fileManager, emailFiles, threadStatus and stopRequested fields, and each worker randomly adds,
 * deletes or purges until stopThreads sets the flag. Validation compares the bytes the manager
 * returns with the same-named file read from corpusDir.
 */
package com.velronia.commons.util.filemgr;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.FilenameFilterAdapter;
import com.velronia.commons.util.TGlob;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileManagerTester {
    
    // Source files to be used for add and delete operation. This is used by
    // all threads.
    private File[] emailFiles;
    
    private File corpusDir = null;
    /**
     * Used by every menu action and by every worker thread; it is set only when createFileObject
     * constructs a manager without an exception.
     */
    private FileManager fileManager;
    private String fileManagerName = null;
    
    // Following two fields are used when creating multiple threads to test
    // thread safety. When stopRequested is true, threads will stop their 
    // execution.
    private boolean stopRequested;
    /**
     * Holds one slot per worker, indexed by the worker's id, and each worker writes only its own
     * slot; startThreads replaces the whole array.
     */
    private String[] threadStatus;

    /**
     * Leaving emailFiles null makes the first worker to run list the corpus directory.
     */
    public FileManagerTester() {
        emailFiles = null;
    }

    private void addFiles(){
        
        // A leading "*" selects wildcard mode, so the default "*.eml" becomes the extension ".eml"
        // through substring(1); any other answer is one path given to new File, which resolves
        // relative to the working directory, not corpusDir.
        String fileName = TGlob.prompt("Enter file name or wildcard: ", "*.eml");
        
        if (fileName.startsWith("*")){
            
            long startTime = System.currentTimeMillis();
            
            FilenameFilterAdapter filter = new FilenameFilterAdapter();
            filter.acceptExtension(fileName.substring(1));
            
            File[] selectedFiles = this.corpusDir.listFiles(filter);
            System.out.println("Total selected files = " + selectedFiles.length);
            
            // A file that fails with IOException is reported, and the loop goes on with the next
            // file.
            for (int i = 0; i < selectedFiles.length; i++) {
            
                try {
                    this.fileManager.addFile(selectedFiles[i]);
                    System.out.print(".");
                    // Starts a new line when i is 0, 100, 200 and so on, so the first dot stands
                    // alone and each later line holds 100 dots (i = 1 to 100).
                    if (i % 100 == 0){
                        System.out.println("");
                    }
                } catch (IOException ex) {
                    System.out.println("Error: " + ex.getMessage());
                }
            }
            
            System.out.println("Files added in " + (System.currentTimeMillis() - startTime) + " ms");
        
        } else {
            try {
                this.fileManager.addFile(new File(fileName));
            } catch (IOException ex) {
                System.out.println("Error: " + ex.getMessage());
            }
        }
    }
    
    private void createFileObject() {

        // Both prompts offer defaults, so pressing enter accepts the shown directory and name.
        this.corpusDir = new File(TGlob.prompt("Enter directory name: " , "c:/corpus/SpamEmails"));
        this.fileManagerName = TGlob.prompt("File name: ", "SpamCorpus");
        
        // When the directory does not exist, the method returns before building a new manager, so
        // fileManager keeps any earlier value while corpusDir already points to the new path.
        if (!this.corpusDir.exists()) {
            System.out.println("Invalid directory name.");
            return;
        }
        
        try {
            
            this.fileManager = new FileManager(this.corpusDir, this.fileManagerName);
        
        } catch (VelroniaException ex) {
            System.out.println("Error: " + ex.getMessage());
        }
    }
    
    private void deleteFiles(){
        String fileName = TGlob.prompt("Enter file name or type xxx to randomly delete muliple files: " , "00001_-400_20050522_250970.eml");
        if (fileName == null || fileName.length() == 0) {
            System.out.println("File not found");
            return;
        }
        
        // Random mode chooses numFiles indexes independently, so it can pick the same name more
        // than once; only names whose state is 1 are deleted, so fewer than numFiles files may be
        // removed.
        if (fileName.equals("xxx")) {
            // Obtain a list of valid file names
            int numFiles = Integer.parseInt(TGlob.prompt("How many files do you want to delete: ", "100"));
            List files = this.fileManager.getValidFileNames();
            for (int i = 0; i < numFiles; i++) {
                int rIndex = TGlob.getARandomInt(0, files.size() - 1);
                // 1 = file is present and not deleted
                if (this.fileManager.contains(files.get(rIndex).toString()) == 1) {
                    System.out.println("Removing " + files.get(rIndex).toString());
                    this.fileManager.deleteFile(files.get(rIndex).toString());
                }
            }
            return;
        }
        
        
        // deleteFile returns false when it deletes nothing, and that is reported as not found.
        if (this.fileManager.deleteFile(fileName)){
            System.out.println("File deleted successfully");
        } else {
            System.out.println("File not found");
        }
    }
    
    private void displayStatistics() {
        System.out.println("Total file count: " + this.fileManager.getTotalFileCount());
        System.out.println("Total deleted files: " + this.fileManager.getDeletedFileCount());
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        FileManagerTester fm = new FileManagerTester();
        // The manager is created before the first menu, so most options can act right away;
        // choosing 1 later replaces the directory and manager.
        fm.createFileObject();
        boolean shouldContinue = true;
        while (shouldContinue) {
            shouldContinue = fm.runMenu();
        }

    }
    
    /**
     * Displays the menu and allows the user to run an operation.
     * Returns false when the user chooses to exit.
     */
    private boolean runMenu(){
        
        System.out.println("---------------- SELECT AN OPTION ---------------------------------");
        System.out.println("1 - Create File Object");
        System.out.println("2 - Add Files");
        System.out.println("3 - Delete a file");
        System.out.println("4 - Validate file contents");
        System.out.println("5 - Purge");
        System.out.println("6 - Display statistics");
        System.out.println("7 - Save");
        System.out.println("8 - Start multi-threaded test");
        System.out.println("9 - Stop multi-threaded test");
        System.out.println("10 - Show thread status");
        System.out.println("X - Exit");

        // The default answer is "x", and the comparison is exact and case-sensitive; an answer
        // that matches no option just shows the menu again.
        String answer = TGlob.prompt("Enter a value --> ", "x");
        
        if (answer.equals("x")){
            return false;
        }
        
        if (answer.equals("1")){
            createFileObject();
        
        } else if (answer.equals("2")){
            addFiles();
        
        } else if (answer.equals("3")){
            deleteFiles();
        
        } else if (answer.equals("4")){
            validateFiles();
        
        } else if (answer.equals("5")){
            purgeFiles();

        } else if (answer.equals("6")) {
            displayStatistics();
        
        } else if (answer.equals("7")){
            saveFiles();
        
        } else if (answer.equals("8")){
            startThreads();
        
        } else if (answer.equals("9")){
            stopThreads();
        
        } else if (answer.equals("10")){
            showThreadStatus();
        }
        return true;
    }

    /**
     * Reports nothing, because purge returns no result here.
     */
    private void purgeFiles() {
        this.fileManager.purge();
    }
    
    private void saveFiles() {
        try{
            this.fileManager.save();
            System.out.println("Successfully saved");
        } catch (IOException ex){
            System.out.println("Error: " + ex.getMessage());
        }
    }
    
    private void showThreadStatus(){
        // A slot stays null until its worker finishes its first loop pass, and string
        // concatenation prints such a slot as "null".
        if (this.threadStatus == null || this.threadStatus.length == 0) {
            System.out.println("No information available.");
            return;
        }
        
        for (int i = 0; i < this.threadStatus.length; i++) {
            System.out.println("" + (i + 1) + " - " + threadStatus[i]);
        }
    }
    
    private void startThreads() {
        // For multi thread testing, we use the same file manager object.
        // However, we will stop the threads explicitly using the stop
        // thread menu item.
        
        this.stopRequested = false;
        
        int howMany = Integer.parseInt(TGlob.prompt("How many threads: ", "10"));
        this.threadStatus = new String[howMany];
        
        for (int i = 0; i < howMany; i++) {
            ThreadWorker worker = new ThreadWorker(i);
            // Threads are not kept after they start; they end only when stopRequested becomes
            // true.
            new Thread(worker).start();
        }
    }
    
    private void stopThreads() {
        this.stopRequested = true;
    }
    
    private void runWorker(int id){
        int rIndex;
        
        if (this.stopRequested) {
            return;
        }
        
        // The shared list holds .eml and .rsn files from corpusDir and is filled once, by the
        // first worker that finds it empty.
        if (this.emailFiles == null || this.emailFiles.length == 0) {
            FilenameFilterAdapter filter = new FilenameFilterAdapter();
            filter.acceptExtension(".eml");
            filter.acceptExtension(".rsn");
            this.emailFiles = this.corpusDir.listFiles(filter);
        }
        
        int totalAdd = 0;
        int totalDelete = 0;
        int totalPurge = 0;
        
        while (!this.stopRequested) {
            
            try {
                // The pause keeps each worker to about two operations per second; an interrupt
                // only cuts the pause short.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            
            rIndex = TGlob.getARandomInt(0, this.emailFiles.length - 1);
            // 0 = not present, 1 = present, 2 = marked as deleted
            int fState = this.fileManager.contains(this.emailFiles[rIndex].getName());
            // The state drives a cycle for each file: an absent file (0) is added, the next pick
            // finds it present (1) and deletes it, and a pick after that finds it marked (2) and
            // purges the whole manager.
            if (fState == 0){
                try {
                    this.fileManager.addFile(this.emailFiles[rIndex]);
                    totalAdd ++;
                } catch (IOException ex1) {
                    System.out.println("Unable to add a new file");
                }
            
            } else if (fState == 1) {
                    this.fileManager.deleteFile(this.emailFiles[rIndex].getName());
                    // The counter goes up even when deleteFile returns false.
                    totalDelete ++;
            
            } else if (fState == 2){
                this.fileManager.purge();
                totalPurge ++;
            }
            
            // The counters are local to this call, so each slot shows the totals of one worker
            // only.
            threadStatus[id] = "Add = " + totalAdd + ", Delete = " + totalDelete + ", Purge = " + totalPurge;
        }
        threadStatus[id] = "Thread " + id + " has terminated";
        
    }
    
    private void validateFiles(){
        
        String fileName = TGlob.prompt("Enter file name or ALL to validate all files", "00001_-400_20050522_250927.eml");
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        
        // ALL lists every entry in corpusDir without a filter, but the contains check limits
        // validation to names the manager holds as present.
        if (fileName.equals("ALL")) {
        
            // Get list of all file names
            File[] allFiles = this.corpusDir.listFiles();

            // for each file, call validate
            int totalFiles = 0;
            int totalMatchedFiles = 0;

            for (int i = 0; i < allFiles.length; i++) {
                // Only files that the file manager holds as present are checked
                if (this.fileManager.contains(allFiles[i].getName()) == 1){
                    totalFiles ++;
                    if (validateFile(allFiles[i].getName())){
                        totalMatchedFiles ++;
                    } else {
                        System.out.println("File " + allFiles[i].getName() + " did not match");
                    }
                }
            }
            System.out.println("Total files checked were " + totalFiles + " and matched were " + totalMatchedFiles);
            return;
        }
        
        if (validateFile(fileName)){
            System.out.println(" File is valid");
        } else {
            
            try {
                // On a mismatch, the manager's bytes are written to a fixed file so they can be
                // compared by hand with the original.
                byte[] data = this.fileManager.getFileContents(fileName);
                if (data != null){
                    TGlob.saveBytesToFile("c:/tempData.txt", data);
                }
            } catch (IOException ex) {
                System.out.println("Error: " + ex.getMessage());
            }
            System.out.println(" File is NOT valid");
        }
        
    }

    /*
     * Returns true if contents of the bytes match other wise false
     */
    private boolean compareBytes(byte[] first, byte[] second) {
        
        // A length difference returns false without printing a position.
        if (first.length != second.length) {
            return false;
        }
        
        for (int i = 0; i < first.length; i++){
            if (first[i] != second[i]) {
                // The position is 1-based, so a difference at index 4 prints "Invalid Pos = 5".
                System.out.print("Invalid Pos = " + (i + 1));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Returns true only when the manager's bytes for fileName equal, byte for byte, the file of
     * the same name in corpusDir; a null from the manager or an IOException gives false.
     */
    private boolean validateFile(String fileName) {
        try {
            byte[] fileContents = this.fileManager.getFileContents(fileName);
            
            if (fileContents == null) {
                return false;
            }
            
            byte[] actualContents = TGlob.readFileToBytes(new File(this.corpusDir.getAbsolutePath() + "/" + fileName));
            
            if (!(compareBytes(fileContents, actualContents))){
                return false;
            }
            
            return true;
            
        } catch (IOException ex) {
            System.out.println("Error: " + ex.getMessage());
        }
        return false;
    }
    
    /**
     * Being an inner class, run calls runWorker on the enclosing tester and so uses its shared
     * fields; id picks this worker's slot in threadStatus.
     */
    class ThreadWorker implements Runnable {
        int id;
        ThreadWorker(int id){
            this.id = id;
        }
        public void run(){
            runWorker(this.id);
        }
    }
}
