/*
 * Shows timing records in a Swing table and runs a socket server that receives serialized log4j
 * events from remote processes. startListening builds a fresh grid and lookup map, then starts a
 * thread running listen. That thread registers the frame with LoggingFW, accepts connections, and
 * gives each socket its own thread running receiveEvents, which replays each accepted event into
 * the local logger of the same name. Records reach the frame through addRecord, which moves them
 * onto the event dispatch thread. There processRecord pairs each entry with its later exit by
 * source IP, thread name and serial number. The grid, clientsByAddress and pendingRecords are
 * shared by processRecord, clearGrid and startListening, and stopListening closes the server
 * socket and the client sockets.
 */
package com.velronia.commons.util.logging.perfmon;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.logging.PerformanceInfo;
import com.velronia.commons.util.logging.PerformanceViewer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Acts as the performance viewer through addRecord, and as the grid's selection listener through
 * valueChanged, which fills the detail panel for the selected row.
 */
public class MainFrame extends JFrame implements PerformanceViewer, ListSelectionListener {

	/**
	 * Source IP maps to a Hashtable of thread name, which maps to a HashMap from serial-number
	 * string to GridRowEntry. The map is replaced on each startListening and emptied by clearGrid.
	 */
	private Hashtable clientsByAddress;
	BorderLayout borderLayout1;
	BorderLayout borderLayout2;
	JButton btnClear;
	JButton btnExit;
	JButton btnListen;
	JButton btnStop;
	JCheckBox chkAutoScroll;
	/**
	 * Counts accepted connections for the log message; only the constructor sets it to zero, so it
	 * keeps counting across restarts of the server.
	 */
	private int clientCount;
	/**
	 * Every socket accepted by listen is added here so stopListening can close it; nothing removes
	 * entries.
	 */
	private ArrayList connectedSockets = new ArrayList();
	JPanel contentPane;
    /**
     * Replaced by createGrid on every startListening; row indexes kept in GridRowEntry objects
     * refer to the current instance.
     */
    LogTable grdMain;
	ImageIcon imgClear;
	ImageIcon imgExit;
	ImageIcon imgStart;
	ImageIcon imgStop;
	JLabel jLabel1;
	JLabel jLabel2;
	JLabel jLabel3;
	JLabel jLabel4;
	JLabel jLabel5;
	JLabel jLabel6;
	JMenuBar jMenuBar1;
	JMenu jMenuFile;
	JMenuItem jMenuFileExit;
	JMenu jMenuHelp;
	JMenuItem jMenuHelpAbout;
	JPanel jPanel1;
	JPanel jPanel2;
	JScrollPane jScrollPane1;
	JToolBar jToolBar;
	JLabel lblPendingRecords;
	/**
	 * Threshold in milliseconds read from txtMaxElapsedTime. It only affects rows whose exit
	 * arrives after it is set, because existing rows are not re-checked when it changes.
	 */
	int maxElapsedTime;
	/**
	 * Entries seen without their exit yet; mirrored as text in lblPendingRecords.
	 */
	int pendingRecords;
	JPanel pnlDetail;
	private ServerSocket serverSocket;
	JLabel statusBar;
	JLabel txtEntryTime;
	JLabel txtExitTime;
	JTextField txtMaxElapsedTime;
	JLabel txtStackNumber;
	/**
	 * Keeps LoggingFW.setPerformanceViewer to a single call even when listening is started again
	 * from the toolbar.
	 */
	private boolean viewerRegistered;

	
	/** Construct the frame */
	public MainFrame()
    {
		// Components are created here before initComponents configures and places them.
		// startListening runs last because it uses btnListen, btnStop and jScrollPane1.
		clientCount = 0;
		viewerRegistered = false;
		maxElapsedTime = 0;
		pendingRecords = 0;
		jMenuBar1 = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuFileExit = new JMenuItem();
		jMenuHelp = new JMenu();
		jMenuHelpAbout = new JMenuItem();
		jToolBar = new JToolBar();
		btnExit = new JButton();
		btnListen = new JButton();
		btnStop = new JButton();
		statusBar = new JLabel();
		borderLayout1 = new BorderLayout();
		jPanel1 = new JPanel();
		borderLayout2 = new BorderLayout();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jLabel1 = new JLabel();
		txtMaxElapsedTime = new JTextField();
		jLabel2 = new JLabel();
		lblPendingRecords = new JLabel();
		pnlDetail = new JPanel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		txtEntryTime = new JLabel();
		txtExitTime = new JLabel();
		txtStackNumber = new JLabel();
		chkAutoScroll = new JCheckBox();
		jLabel6 = new JLabel();
		btnClear = new JButton();
		// Makes sure window events are delivered to processWindowEvent, which exits the process on
		// close.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
        	initComponents();
            startListening();
		}
        catch(Exception e)
        {
			// A setup failure is only printed; the constructor still returns, so the frame can
			// open without a running server or with parts unconfigured.
			e.printStackTrace();
		}
	}
	/** Opens the monitor; it listens on the port of -Dcom.velronia.pvport (default 7500). */
	public static void main(String[] args)
	{
		new MainFrame().setVisible(true);
	}
	/**
	 * May be called from any thread; the work is queued on the event dispatch thread because
	 * processRecord rejects other threads and updates Swing components and unsynchronized maps.
	 */
	public void addRecord(PerformanceInfo aRecord)
    {
        Runnable task = new Runnable() {
	        public void run()
	        {
	            processRecord(aRecord);
	        }

	    };
        SwingUtilities.invokeLater(task);
		
	}

	private void clearGrid() {

		// The records point at rows of the grid, so they go with it.
		clientsByAddress.clear();
		pendingRecords = 0;
		lblPendingRecords.setText("0");
		grdMain.clear();
		grdMain.invalidate();
	}
	public void exitViewer(ActionEvent e)
    {
        System.exit(0);
    }
	/**
	 * @param timeValue
	 * @return the string representation of the long value
	 */
	public String formatDate(long timeValue)
    {
        try
        {
			// Uses short date and long time styles in the default locale; any formatting failure
			// is printed and the empty string is returned instead.
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(timeValue));
		}
        catch(Exception e)
        {
			e.printStackTrace();
		}
		return "";
	}
    public void jMenuHelpAbout_actionPerformed(ActionEvent e)
    {
        // Centres the modal dialog over the frame. For example, a 400x383 frame at (100,100) and a
        // 200x100 dialog give (400-200)/2+100 = 200 and (383-100)/2+100 = 241.
        MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }
	private void initComponents() throws Exception
    {
	    // Icons are loaded as resources located next to this class.
	    imgExit = new ImageIcon(MainFrame.class.getResource("ExitButton.gif"));
	    imgStart = new ImageIcon(MainFrame.class.getResource("Run.gif"));
		imgStop = new ImageIcon(MainFrame.class.getResource("Stop.gif"));
		imgClear = new ImageIcon(MainFrame.class.getResource("Recycle.gif"));
        contentPane = (JPanel)getContentPane();
        contentPane.setLayout(borderLayout1);
        setSize(new Dimension(400, 383));
        setTitle("Velronia Performance Monitor");
        statusBar.setText(" ");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            exitViewer(e);
	        }

		});
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            jMenuHelpAbout_actionPerformed(e);
	        }

		});
        btnExit.setIcon(imgExit);
        btnExit.setToolTipText("Exit");
        btnExit.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            exitViewer(e);
	        }

		});
        btnListen.setIcon(imgStart);
        btnListen.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            startListening();
	        }

		});
        btnListen.setToolTipText("Start Listening");
        btnStop.setIcon(imgStop);
        btnStop.setPreferredSize(new Dimension(29, 27));
        btnStop.setToolTipText("Stop server from receiver further messages");
        btnStop.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            stopListening();
	        }

		});
        jPanel1.setLayout(borderLayout2);
        jPanel2.setPreferredSize(new Dimension(10, 80));
        // With a null layout, the controls in jPanel2 and pnlDetail appear only where their
        // setBounds rectangles place them.
        jPanel2.setLayout(null);
        jLabel1.setText("Performance Threshold (ms)");
        jLabel1.setBounds(new Rectangle(9, 6, 187, 15));
        txtMaxElapsedTime.setToolTipText("Display records where elasped time is greater than this number");
        txtMaxElapsedTime.setText("0");
        txtMaxElapsedTime.setBounds(new Rectangle(206, 3, 57, 21));
        // Every key release reparses the whole field, so partial or invalid text leaves the
        // previous threshold in force.
        txtMaxElapsedTime.addKeyListener(new KeyAdapter() {
	        public void keyReleased(KeyEvent e)
	        {
	            updateMaxElapsedTime();
	        }

		});
        jLabel2.setToolTipText("Records where ENTER is logged but no EXIT");
        jLabel2.setText("Number of pending records:");
        jLabel2.setBounds(new Rectangle(9, 30, 162, 15));
        lblPendingRecords.setFont(new Font("Dialog", Font.BOLD, 11));
        lblPendingRecords.setForeground(Color.red);
        lblPendingRecords.setToolTipText("Records where ENTER is logged but no EXIT");
        lblPendingRecords.setText("0");
        lblPendingRecords.setBounds(new Rectangle(206, 30, 58, 15));
        pnlDetail.setPreferredSize(new Dimension(10, 100));
        pnlDetail.setLayout(null);
        jLabel3.setText("Entry time:");
        jLabel3.setBounds(new Rectangle(10, 10, 97, 15));
        jLabel4.setText("Exit time:");
        jLabel4.setBounds(new Rectangle(10, 33, 97, 15));
        jLabel5.setText("Stack number:");
        jLabel5.setBounds(new Rectangle(10, 57, 97, 15));
        txtEntryTime.setText("");
        txtEntryTime.setBounds(new Rectangle(151, 10, 197, 15));
        txtExitTime.setText("");
        txtExitTime.setBounds(new Rectangle(151, 33, 197, 15));
        txtStackNumber.setText("");
        txtStackNumber.setBounds(new Rectangle(151, 57, 197, 15));
        chkAutoScroll.setSelected(true);
        chkAutoScroll.setText("");
        chkAutoScroll.setBounds(new Rectangle(203, 50, 83, 20));
        jLabel6.setText("Auto scroll to new records");
        jLabel6.setBounds(new Rectangle(9, 53, 183, 15));
        btnClear.setMaximumSize(new Dimension(29, 27));
        btnClear.setMinimumSize(new Dimension(29, 27));
        btnClear.setPreferredSize(new Dimension(29, 27));
        btnClear.setIcon(imgClear);
        btnClear.setText("");
        btnClear.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e)
	        {
	            clearGrid();
	        }

		});
        jToolBar.add(btnExit);
        jToolBar.add(btnListen);
        jToolBar.add(btnStop);
        jToolBar.add(btnClear, null);
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuHelp);
        setJMenuBar(jMenuBar1);
        // The toolbar goes north, the status bar south, and jPanel1 in the centre. jPanel1 in turn
        // holds the threshold controls, the grid's scroll pane and the detail panel.
        contentPane.add(jToolBar, "North");
        contentPane.add(statusBar, "South");
        contentPane.add(jPanel1, "Center");
        jPanel1.add(jPanel2, "North");
        jPanel1.add(jScrollPane1, "Center");
        jPanel1.add(pnlDetail, "South");
        jPanel2.add(jLabel1, null);
        jPanel2.add(txtMaxElapsedTime, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(lblPendingRecords, null);
        jPanel2.add(chkAutoScroll, null);
        jPanel2.add(jLabel6, null);
        pnlDetail.add(jLabel3, null);
        pnlDetail.add(jLabel4, null);
        pnlDetail.add(jLabel5, null);
        pnlDetail.add(txtEntryTime, null);
        pnlDetail.add(txtExitTime, null);
        pnlDetail.add(txtStackNumber, null);
	}
	private void processRecord(PerformanceInfo aRecord)
    {
		// All grid and map updates must happen on the event dispatch thread; any other caller gets
		// a logged error and a RuntimeException.
		if(!SwingUtilities.isEventDispatchThread())
        {
			LoggingFW.log(40000, this, "Process record is called in a different thread than event queue");
			throw new RuntimeException("Process record is called in a different thread than event queue");
		}
		// The per-IP and per-thread maps are created on first use, so the same serial number from
		// different hosts or threads yields separate rows.
		Hashtable clientThreads = (Hashtable)clientsByAddress.get(aRecord.getSourceIP());
        if(clientThreads == null)
        {
            clientThreads = new Hashtable(11);
            clientsByAddress.put(aRecord.getSourceIP(), clientThreads);
        }
        HashMap threadMessages = (HashMap)clientThreads.get(aRecord.getThreadName());
        if(threadMessages == null)
        {
            threadMessages = new HashMap(5000);
            clientThreads.put(aRecord.getThreadName(), threadMessages);
        }
        // Serial numbers are keyed as strings. The first record for a key creates a row, and any
        // later record with that key is treated as its exit.
        GridRowEntry entryRecord = (GridRowEntry)threadMessages.get("" + aRecord.getSerialNumber());
        if(entryRecord == null)
        {
            entryRecord = new GridRowEntry(aRecord);
            threadMessages.put("" + entryRecord.getSerialNumber(), entryRecord);
            // An exit time of -1 marks an entry still waiting for its exit, which is counted as
            // pending.
            if(entryRecord.getExitTime() == -1L)
            {
                pendingRecords++;
                lblPendingRecords.setText("" + pendingRecords);
            }
            int lastRow = grdMain.addRow(entryRecord);
            // The row index is stored on the entry so the later exit updates that same row.
            entryRecord.setGridRow(lastRow);
            if(chkAutoScroll.isSelected())
            {
                // Column -1 is outside the column range, so only the row's vertical position is
                // used for the scroll.
                grdMain.scrollRectToVisible(grdMain.getCellRect(lastRow, -1, true));
            }
        } else
        {
            entryRecord.setExitTime(aRecord.getExitTime());
            // Column 1 shows the elapsed time once the exit is known.
            grdMain.setValueAt("" + entryRecord.getElapsedTime(), entryRecord.getGridRow(), 1);
            // For example, with a threshold of 100, a row finishing in 40 ms is collapsed to
            // height 1, while one taking 150 ms stays visible. A negative elapsed time is never
            // collapsed.
            if(entryRecord.getElapsedTime() < maxElapsedTime && entryRecord.getElapsedTime() >= 0L)
            {
                grdMain.setRowHeight(entryRecord.getGridRow(), 1);
            }
            // Ends the pending state that was counted when the entry arrived.
            pendingRecords--;
            lblPendingRecords.setText("" + pendingRecords);
        }
    }
	/** Overridden so we can exit when window is closed */
	protected void processWindowEvent(WindowEvent e) {
		// Normal window handling runs first; a closing window then ends the whole process through
		// exitViewer.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			exitViewer(null);
		}
	}
	private void createGrid() {
		// Each call creates a new table and puts it in the scroll pane's viewport, replacing the
		// previous view. This frame listens to its selection to fill the detail panel.
		grdMain = new LogTable();	
		jScrollPane1.getViewport().add(grdMain, null);
		grdMain.getSelectionModel().addListSelectionListener(this);
		
	}
	private void listen()
    {
		int port;
		try
        {
			port = Integer.parseInt(System.getProperty("com.velronia.pvport", "7500"));
		}
        catch(NumberFormatException e)
        {
			// A non-numeric property value falls back to the same port as an unset one.
			port = 7500;
		}
        LoggingFW.log(20000, this, "Will start listening for clients on port: " + port);
        if(!viewerRegistered)
        {
            // Registration happens only on the first listen, even though startListening can start
            // listen again.
            LoggingFW.setPerformanceViewer(this);
            viewerRegistered = true;
        }
        try
        {
            // A bind failure, and the exception that accept throws once stopListening closes this
            // socket, both reach the catch below and end this thread.
            serverSocket = new ServerSocket(port);
            // Runs until the server socket is closed
            while(true)
            {
                // accept blocks until a client connects. Each client is served on its own thread
                // so the loop can return to accept straight away.
                final Socket socket = serverSocket.accept();
                connectedSockets.add(socket);
                clientCount++;
                // The repository is read here and passed to the reader thread, which routes every
                // event from that client through it.
                final LoggerRepository repository = LogManager.getLoggerRepository();
                (new Thread(new Runnable() {
                    public void run()
                    {
                        receiveEvents(socket, repository);
                    }
                })).start();
                LoggingFW.log(20000, this, "Total clients connected are: " + clientCount);
            }

        }
        catch(IOException ioe)
        {
            return;
        }
	}

	private void receiveEvents(Socket socket, LoggerRepository repository)
    {
        ObjectInputStream ois = null;
        try
        {
            ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
                // Only classes needed for log4j events may be loaded: log4j classes, classes
                // directly in java.lang, Hashtable and String arrays. For example,
                // "java.lang.String" passes because no dot follows index 10, while
                // "java.lang.reflect.Proxy" fails on the dot at index 17.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    boolean allowed = name.startsWith("org.apache.log4j.")
                            || (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0)
                            || name.equals("java.util.Hashtable")
                            || name.equals("[Ljava.lang.String;");
                    if(!allowed)
                    {
                        throw new InvalidClassException(name, "Unexpected class in logging stream");
                    }
                    return super.resolveClass(desc);
                }
            };
            while(true)
            {
                // Each object must be a LoggingEvent. The end of the stream, a rejected class or a
                // closed socket throws, and the empty catch ends the loop.
                LoggingEvent event = (LoggingEvent)ois.readObject();
                Logger remoteLogger = repository.getLogger(event.getLoggerName());
                // Events below the local logger's effective level are dropped. For example, a
                // DEBUG event for a logger whose effective level is INFO is not passed on.
                if(event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel()))
                {
                    // Hands the event to that logger's appenders and, with additivity, to those of
                    // its ancestors.
                    remoteLogger.callAppenders(event);
                }
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            // The two closes are attempted separately, so a failure closing the stream still lets
            // the socket be closed.
            try
            {
                if(ois != null)
                {
                    ois.close();
                }
            }
            catch(IOException e) {}
            try
            {
                socket.close();
            }
            catch(IOException e) {}
        }
    }

	private void startListening() {
		// The buttons are swapped so only Stop is enabled while a server runs.
		btnListen.setEnabled(false);
		btnStop.setEnabled(true);
		pendingRecords = 0;
		// createGrid must run before grdMain is used. The map is recreated with the grid because
		// the row indexes it holds refer to the old table.
		createGrid();
	    clientsByAddress = new Hashtable(11);
		grdMain.clear();
		Runnable task = new Runnable() {
		    public void run() {
		        listen();
		    }
	
		};
		(new Thread(task)).start();

		// The status is set as soon as the thread starts, before the port is bound.
		statusBar.setText("Server started successfully...");
	}
	private void stopListening()
    {
		try
		{
			btnListen.setEnabled(true);
			btnStop.setEnabled(false);
	        // Closing the server socket makes the blocked accept in listen throw, ending that
	        // thread. Closing each client socket makes its reader's readObject fail, so
	        // receiveEvents exits.
	        serverSocket.close();
	        for(int i = 0; i < connectedSockets.size(); i++)
	        {
	        	Socket s = (Socket)connectedSockets.get(i);
	            s.close();
	        }
		} catch (IOException ex) {}
	}
	private void updateMaxElapsedTime()
    {
		try
		{
			// Invalid text, including an empty field, keeps the previous threshold.
			maxElapsedTime = Integer.parseInt(txtMaxElapsedTime.getText());
		}
		catch(NumberFormatException e)
		{
			System.out.println("Number format is not correct");
		}
	}
    public void valueChanged(ListSelectionEvent e)
    {
    	// Clearing the grid or the selection leaves no row selected.
    	if(grdMain.getSelectedRow() < 0)
    	{
    		return;
    	}
    	// Column 5 holds the record object itself, which supplies the entry time, exit time and
    	// stack number shown in the detail panel.
    	PerformanceInfo aRow = (PerformanceInfo)grdMain.getValueAt(grdMain.getSelectedRow(), 5);
        txtEntryTime.setText(formatDate(aRow.getEnterTime()));
        txtExitTime.setText(formatDate(aRow.getExitTime()));
        txtStackNumber.setText("" + aRow.getStackNumber());
    }
}
