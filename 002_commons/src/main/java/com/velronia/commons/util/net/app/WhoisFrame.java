/*
 * Swing whois client: the user types a domain or IP address, picks or types a server in an
 * editable combo box and presses Go, which runs doLookup on the event thread. addServers fills the
 * combo model with entries that pair a server host with the top-level domain it serves, separated
 * by spaces. doLookup cuts that suffix off, connects a new WhoisClient to the host, sends the
 * query and shows the reply, or a connect-error message, in the text area. Closing the window ends
 * the process.
 */
package com.velronia.commons.util.net.app;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.net.WhoisClient;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *	<p>Title: WhoisFrame</p>
 *	<p>Description: A Whois client</p>
 */

public class WhoisFrame extends JFrame { 
	BorderLayout borderLayout1;
	BorderLayout borderLayout2;
	JButton btnGo;
	JComboBox cmbServer;
	JPanel contentPane;
	JLabel jLabel1;
	JLabel jLabel2;
	JPanel jPanel1;
	JPanel jPanel2;
	JScrollPane jScrollPane1;
	/**
	 * The model is created at field initialization so it already exists when the constructor
	 * passes it to the combo box.
	 */
	DefaultComboBoxModel  serverModel = new DefaultComboBoxModel();
	JTextArea txtAnswer;
	JTextField txtDomain;

	public WhoisFrame() {
		borderLayout1 = new BorderLayout();
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jLabel1 = new JLabel();
		txtDomain = new JTextField();
		jLabel2 = new JLabel();
		cmbServer = new JComboBox(serverModel);
		btnGo = new JButton();
		jScrollPane1 = new JScrollPane();
		borderLayout2 = new BorderLayout();
		txtAnswer = new JTextArea();
		this.enableEvents( AWTEvent.WINDOW_EVENT_MASK);

		try {
			this.buildLayout();
			// Servers are added only after the layout is built; an exception in buildLayout skips
			// addServers and leaves the combo box empty.
			this.addServers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *	Opens the window
	 */
	public static void main(String[] args) {
		new WhoisFrame().setVisible(true);
	}

	void btnGo_actionPerformed(ActionEvent e) {
		doLookup();
	}

	/**
	 * Adds some common servers to the combobox via the model 
	 */
	private void addServers(){
		// Each entry is a host, at least five spaces, then a top-level domain; doLookup cuts at
		// the first run of five spaces, so fewer spaces would send the whole entry as the host
		// name.
		serverModel.addElement("whois.arin.net      .com");
		serverModel.addElement("whois.crsnic.net     .net");
		serverModel.addElement("whois.publicinterestregistry.net     .org");
		serverModel.addElement("whois.neulevel.biz     .biz");
		serverModel.addElement("whois.afilias.info     .info");
		serverModel.addElement("whois.nic.us     .us");
		serverModel.addElement("whois.nic.uk     .uk");
		serverModel.addElement("whois.cira.ca     .ca");
		serverModel.addElement("whois.nic.de     .de");
		serverModel.addElement("whois.nic.ws     .ws");
		serverModel.addElement("whois.aunic.net     .au");
		serverModel.addElement("whois.ncst.ernet.in     .in");
		serverModel.addElement("whois.nic.nu     .nu");
	}

	private void buildLayout() throws Exception {
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(400, 300));
		this.setTitle("Whois Client");
		jPanel2.setPreferredSize(new Dimension(10, 60));
		// With a null layout each child is placed by its setBounds rectangle, and the preferred
		// height of 60 leaves room for the two rows in the NORTH area.
		jPanel2.setLayout(null);
		jLabel1.setText("Domain/IP Address:");
		jLabel1.setBounds(new Rectangle(8, 7, 107, 15));
		txtDomain.setText("");
		txtDomain.setBounds(new Rectangle(126, 5, 186, 21));
		jLabel2.setText("Whois Server:");
		jLabel2.setBounds(new Rectangle(8, 35, 90, 15));
		// Because the box is editable, the selected item can be a host the user typed that is not
		// in the list.
		cmbServer.setEditable(true);
		cmbServer.setBounds(new Rectangle(126, 31, 186, 21));
		btnGo.setBounds(new Rectangle(318, 4, 53, 25));
		btnGo.setText("Go");
		btnGo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnGo_actionPerformed(e);
			}
		});
		jPanel1.setLayout(borderLayout2);
		txtAnswer.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 11));
		txtAnswer.setText("");
		contentPane.add(jPanel1, BorderLayout.CENTER);
		contentPane.add(jPanel2, BorderLayout.NORTH);
		jPanel2.add(jLabel1, null);
		jPanel2.add(txtDomain, null);
		jPanel2.add(jLabel2, null);
		jPanel2.add(cmbServer, null);
		jPanel2.add(btnGo, null);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(txtAnswer, null);
	}

	/**
	 *	Called upon window close
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}

	/**
	 *	Does the actual lookup
	 */
	private void doLookup(){
		// getSelectedItem returns null when nothing is selected and nothing has been typed, which
		// the check below reports as an error.
		String server = (String)cmbServer.getSelectedItem();
		if(server == null){
			TGlob.showErrorW(this, "Please select a server");
			return;
		}
		// For "whois.nic.de     .de" pos is 12 and the host becomes "whois.nic.de"; a typed name
		// without five spaces gives -1 and is used whole, as is one that starts with the spaces
		// (pos 0).
		int pos = server.indexOf("     ");
		if( pos > 0 ){
			server = server.substring(0, pos);
		} 

		// A new client is created for every lookup, so no connection is reused between queries.
		WhoisClient wc = new WhoisClient();
		try{
			// Connect and query run on the event thread, so the window does not respond until the
			// server answers or fails.
			wc.connect( server );
			txtAnswer.setText( wc.query(txtDomain.getText()));
		}catch(IOException ex){
			// An IOException from connect or query replaces the previous answer with a message.
			txtAnswer.setText(WhoisClient.CONNECT_ERROR);
			return;
		}
	}
}
