/*
 * Swing window that checks one email address at a time: pressing Enter in the address field or
 * clicking Check calls validateNow, which starts a background thread that logs a header, runs
 * EmailValidator.checkEmail and turns the returned code into a colored result line. The frame
 * passes itself to EmailValidator as its EmailValidationViewer, so sentToServer,
 * receivedFromServer and setStatus are the channel through which that object can write into this
 * window. addToLog and setStatus hand their Swing updates to the event dispatch thread, so the
 * worker thread may call them directly. Closing the window ends the whole process.
 */
package com.velronia.commons.util.net.app;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.net.EmailValidationViewer;
import com.velronia.commons.util.net.EmailValidator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MainFrame extends JFrame implements EmailValidationViewer{
   BorderLayout borderLayout1;
   BorderLayout borderLayout2;
   BorderLayout borderLayout3;
   JButton btnCheck;
   JPanel contentPane;
   FlowLayout flowLayout1;
   FlowLayout flowLayout2;
   JLabel jLabel1;
   JLabel jLabel2;
   JPanel jPanel1;
   JPanel jPanel2;
   JPanel jPanel3;
   JPanel jPanel4;
   JScrollPane jScrollPane1;
   JLabel lblStatus;
   JLabel statusBar = new JLabel();
   JTextField txtEmail;
   JTextArea txtLog;
   /**
    *  Constructor
    */
   public MainFrame() {
      borderLayout1 = new BorderLayout();
      jPanel1 = new JPanel();
      borderLayout2 = new BorderLayout();
      jPanel2 = new JPanel();
      jPanel3 = new JPanel();
      jPanel4 = new JPanel();
      jScrollPane1 = new JScrollPane();
      borderLayout3 = new BorderLayout();
      txtLog = new JTextArea();
      flowLayout1 = new FlowLayout();
      jLabel1 = new JLabel();
      txtEmail = new JTextField();
      btnCheck = new JButton();
      jLabel2 = new JLabel();
      flowLayout2 = new FlowLayout();
      lblStatus = new JLabel();
      // Enabling the window event mask makes processWindowEvent receive window events without any
      // registered listener, which is how the close handler below gets run.
      enableEvents( AWTEvent.WINDOW_EVENT_MASK);
      // A failure while building the layout is only printed, so the constructor still returns a
      // frame that may be partly built.
      try {
        buildLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    *  Opens the window
    */
   public static void main(String[] args) {
      new MainFrame().setVisible(true);
   }

   /**
    *  Add an entry to the log window
    */
   public void addToLog(final String msg){

      Runnable addToLogIt = new Runnable(){
         public void run(){
            txtLog.append(msg);
         }
      };

      // On the event thread the text is appended at once; from any other thread it is queued with
      // invokeLater, and queued appends run in the order they were posted.
      if( SwingUtilities.isEventDispatchThread() == true) addToLogIt.run();
      else SwingUtilities.invokeLater(addToLogIt);
   }
   /**
    *  Build layout
    */
   private void buildLayout() throws Exception {
      contentPane = (JPanel) this.getContentPane();
      contentPane.setLayout(borderLayout1);
      this.setSize(new Dimension(452, 367));
      this.setTitle("Email Validator");
      statusBar.setText(" ");
      jPanel1.setLayout(borderLayout2);
      jPanel4.setDebugGraphicsOptions(0);
      jPanel4.setLayout(borderLayout3);
      jPanel2.setLayout(flowLayout1);
      jLabel1.setText("Email Address:");
      txtEmail.setPreferredSize(new Dimension(250, 21));
      txtEmail.setText("");
      // A text field fires its action on Enter, so Enter in the field and the Check button both
      // lead to validateNow.
      txtEmail.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            validateNow();
        }
      });
      flowLayout1.setAlignment(FlowLayout.LEFT);
      btnCheck.setPreferredSize(new Dimension(75, 25));
      btnCheck.setText("Check");
      btnCheck.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            validateNow();
         }
      });
      txtLog.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
      txtLog.setText("");
      jLabel2.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
      jLabel2.setText("Result:   ");
      jPanel3.setLayout(flowLayout2);
      flowLayout2.setAlignment(FlowLayout.LEFT);
      lblStatus.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
      lblStatus.setText("Type an email address to verify");
      contentPane.add(statusBar, BorderLayout.SOUTH);
      contentPane.add(jPanel1, BorderLayout.CENTER);
      jPanel1.add(jPanel2, BorderLayout.NORTH);
      jPanel1.add(jPanel3, BorderLayout.SOUTH);
      jPanel1.add(jPanel4, BorderLayout.CENTER);
      jPanel4.add(jScrollPane1, BorderLayout.CENTER);
      // Adding the text area to the viewport makes it the scrolled view of the log pane.
      jScrollPane1.getViewport().add(txtLog, null);
      jPanel2.add(jLabel1, null);
      jPanel2.add(txtEmail, null);
      jPanel2.add(btnCheck, null);
      jPanel3.add(jLabel2, null);
      jPanel3.add(lblStatus, null);
   }
   /**
    *  Called upon window closing
    */
   protected void processWindowEvent(WindowEvent e) {
      // The superclass call comes first so normal window event dispatch still happens; on
      // WINDOW_CLOSING the JVM exits even if a validation thread is still running.
      super.processWindowEvent(e);
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
         System.exit(0);
      }
   }

   /**
    *  Returns the data that is received from the server.
    *
    * @param msg  The raw data
    */
   public void receivedFromServer(String msg){
      // Received data gets a CRLF appended here, while sentToServer logs its text unchanged, so
      // whoever calls sentToServer must supply its own line ending.
      addToLog( msg + "\r\n");
   }
   /**
    *  Returns the data that is sent to the server
    *
    * @param msg  The data
    */
   public void sentToServer(String msg){
      addToLog(msg);
   }
   /**
    *  This function informs the viewer of current status of the process
    *
    * @param str  The message i.e. the current status
    * @param clr  What color must the string be colored
    */

   public void setStatus(final String str, final Color clr){

      Runnable setStatusFunc = new Runnable(){
         public void run(){
            lblStatus.setForeground(clr);
            lblStatus.setText(str);
         }
      };
      // Uses the same event-thread check as addToLog, so color and text are set together on the
      // event thread.
      if( SwingUtilities.isEventDispatchThread() == true ) setStatusFunc.run();
      else SwingUtilities.invokeLater( setStatusFunc );
   }

  /**
   *  Starts the process of email validation
   */
   void validateNow() {
      // validateNow is reached from the listeners on the event thread, so this status shows
      // immediately, before the worker thread starts.
      setStatus("Validating email. Please wait...", Color.BLACK);

      // Inside the anonymous Runnable, this would mean the Runnable itself, so the frame is
      // captured in me to be handed to EmailValidator.
      final EmailValidationViewer me = this;
      Runnable work = new Runnable(){
         public void run(){
            // Log the message "-----------"
            addToLog("------------------------------------" + TGlob.LINE_SEP);
            addToLog("Verifying " + txtEmail.getText() + TGlob.LINE_SEP +  TGlob.LINE_SEP);
   
            EmailValidator ev = new EmailValidator( me );
            // The result is matched against the EmailValidator constants in turn; a value that
            // matches none of them leaves the "Validating email" status on screen.
            int retVal = ev.checkEmail( txtEmail.getText());
   
            if( retVal == EmailValidator.ERROR )
               setStatus("An error occurred", Color.red);
            else if( retVal == EmailValidator.UNKNOWN_HOST )
               setStatus("Domain name is invalid", Color.red);
            else if( retVal == EmailValidator.UNKNOWN_USER )
               setStatus("Domain is okay but user is invalid", Color.magenta);
            else if( retVal == EmailValidator.SUCCESS )
               setStatus("This is a valid address", Color.blue);
            else if( retVal == EmailValidator.ACCEPTS_INVALID_USERS )
               setStatus("Server will accept this user, which may be invalid", new Color(0,99,0)  );
   
         }//run()
      };

      // Every call starts a fresh thread, so clicking Check again before a check finishes runs two
      // validations at once, and their log lines can interleave.
      new Thread(work).start();
   }
}
