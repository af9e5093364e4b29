/*
 * Shows an undecorated, draggable advertising dialog that holds the user until a countdown ends.
 * When the window opens, loadBanner fetches the next advertisement in the rotation and fills the
 * banner and contact rows, hiding any row whose value is empty. waitTimer then counts the
 * configured seconds down in lblCount once per second. At zero the hide button takes the counter's
 * place. Pressing it sets resultOk and disposes the dialog, which lets a modal showDialog call
 * return true. Clicking the banner or a contact label opens the matching page, phone, mail or
 * messaging link.
 */
package text2barcode.app.ads;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import zaldetra.utils.Utils;

import text2barcode.app.commons.WindowDragListener;
import text2barcode.config.AppConfigs;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;

/**
 * The Class AdvertisingDialog.
 */
public class AdvertisingDialog extends javax.swing.JDialog {

	/**
	 * Set to true only by the hide button; showDialog resets it to false and returns it, so it
	 * stays false unless that button was pressed.
	 */
	private boolean resultOk;
	/**
	 * Seconds left in the countdown, read from the configuration once when the dialog is built;
	 * the timer decrements it and nothing resets it.
	 */
	private int second = AppConfigs.getWaitTimeToHideAds();
	/**
	 * Kept in a field so the timer's own listener can stop it; a lambda cannot refer to a local
	 * variable in that variable's own initializer.
	 */
	private Timer timer;
	/**
	 * Entry chosen by loadBanner; it stays null when no advertisement is stored or loading failed,
	 * and then a banner click does nothing.
	 */
	private Advertising advertising;

	/** Creates new form AdvertisingDialog */
	public AdvertisingDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// There is no title bar, so the drag listener below is attached to the top and bottom
		// panes to let the user move the window.
		setUndecorated(true);
		initComponents();
		// The hide button starts hidden and the counter shown, until waitTimer reaches zero.
		setBtnHideEnabled(false);

		WindowDragListener dragListener = new WindowDragListener(this);
		dragListener.setup(topPane);
		dragListener.setup(btnPane);
	}

	/**
	 * Sizes the dialog as a square fitted to the screen it is on and centers it there. For a modal
	 * dialog setVisible blocks until dispose, so the returned value reflects the hide button; for
	 * a non-modal dialog it returns false at once.
	 */
	public boolean showDialog(Component component) {
		resultOk = false;
		GraphicsDevice screenDevice = SwingUtil.getScreenDevice(this);
		Rectangle screenSize = screenDevice.getDefaultConfiguration().getBounds();

		final int screenWidth = screenSize.width;
		final int screenHeight = screenSize.height;

		// Fraction of the screen to use, smaller on macOS. Example: a 1920x1080 screen at 0.88
		// gives 1689x950, so the square side is 950 and the dialog sits at x+485, y+65.
		float p = 0.88f;
		if (SystemUtils.IS_OS_MAC) {
			p = 0.80f;
		}

		int dialogWidth = (int) (screenWidth * p);
		int dialogHeight = (int) (screenHeight * p);
		final int dialogMinSize = Math.min(dialogWidth, dialogHeight);

		// Replaces the 908x669 size and the location set in initComponents.
		setSize(dialogMinSize, dialogMinSize);
		setLocation(screenSize.x + ((screenWidth - dialogMinSize) / 2),
				screenSize.y + ((screenHeight - dialogMinSize) / 2));

		// The dialog starts above other windows; the first counting tick of the timer turns this
		// off again.
		setAlwaysOnTop(true);
		toFront();
		requestFocus();
		setVisible(true);
		return resultOk;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		containerPane = new JPanel();
		topPane = new JPanel();
		jLabel1 = new JLabel();
		btnHide = new JLabel();
		lblWait = new JLabel();
		lblCount = new JLabel();
		centerPane = new JPanel();
		lblBanner = new JLabel();
		btnPane = new JPanel();
		infoPane2 = new JPanel();
		lblEmail = new JLabel();
		txtEmail = new JLabel();
		lblPhone = new JLabel();
		txtPhone = new JLabel();
		lblWhatsapp = new JLabel();
		txtWhatsapp = new JLabel();
		infoPane = new JPanel();
		lblPage = new JLabel();
		txtPage = new JLabel();

		// Window close requests are ignored, so the hide button's dispose is the only way out that
		// this class provides.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		// The content pane uses a card layout that holds the single containerPane card.
		getContentPane().setLayout(new CardLayout());

		containerPane.setBorder(new LineBorder(Color.lightGray, 1, true));
		containerPane.setLayout(new BorderLayout());

		topPane.setBackground(new java.awt.Color(251, 251, 251));
		topPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));

		jLabel1.setFont(new java.awt.Font("Trebuchet MS", 0, 20)); // NOI18N
		jLabel1.setForeground(java.awt.Color.darkGray);
		// Every static text comes from this bundle; the txt labels show placeholder texts until
		// loadBanner replaces them or hides them.
		ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
		jLabel1.setText(bundle.getString("AdvertisingDialog.jLabel1.text")); // NOI18N
		jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));

		btnHide.setBackground(new java.awt.Color(195, 79, 63));
		btnHide.setFont(new java.awt.Font("Verdana", 1, 18)); // NOI18N
		btnHide.setForeground(new java.awt.Color(255, 255, 255));
		btnHide.setHorizontalAlignment(SwingConstants.CENTER);
		btnHide.setText(bundle.getString("AdvertisingDialog.btnHide.text")); // NOI18N
		btnHide.setBorder(BorderFactory.createCompoundBorder(new SoftBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(2, 8, 2, 8)));
		btnHide.setOpaque(true);
		btnHide.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				btnHideMouseEntered(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				btnHideMouseExited(evt);
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				btnHideMousePressed(evt);
			}
		});

		lblWait.setFont(new java.awt.Font("Trebuchet MS", 1, 20)); // NOI18N
		lblWait.setForeground(new java.awt.Color(195, 79, 63));
		lblWait.setHorizontalAlignment(SwingConstants.CENTER);
		lblWait.setText(bundle.getString("AdvertisingDialog.lblWait.text")); // NOI18N

		lblCount.setFont(new java.awt.Font("Trebuchet MS", 1, 20)); // NOI18N
		lblCount.setForeground(new java.awt.Color(195, 79, 63));
		lblCount.setText(bundle.getString("AdvertisingDialog.lblCount.text")); // NOI18N

		GroupLayout jPanel1Layout = new GroupLayout(topPane);
		topPane.setLayout(jPanel1Layout);
		// A stretchable gap after the title pushes the wait label, the counter and the 75-pixel
		// hide button to the right edge.
		jPanel1Layout
				.setHorizontalGroup(
						jPanel1Layout
								.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(jPanel1Layout.createSequentialGroup().addGap(0, 0, 0).addComponent(jLabel1)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 296,
												Short.MAX_VALUE)
										.addComponent(lblWait).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblCount).addGap(8, 8, 8)
										.addComponent(btnHide, GroupLayout.PREFERRED_SIZE, 75,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, 0)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.CENTER,
						jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblWait)
								.addComponent(lblCount))
				.addComponent(btnHide, GroupLayout.Alignment.CENTER, GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE)
				.addComponent(jLabel1, GroupLayout.Alignment.CENTER, GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE));

		containerPane.add(topPane, BorderLayout.PAGE_START);

		centerPane.setBackground(new java.awt.Color(237, 240, 242));
		centerPane.setLayout(new BorderLayout());

		lblBanner.setHorizontalAlignment(SwingConstants.CENTER);
		// The logo stands in for the banner until loadBanner sets an image, and it serves again as
		// the fallback.
		lblBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/logo.png"))); // NOI18N
		lblBanner.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lblBanner.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		lblBanner.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				lblBannerMousePressed(evt);
			}
		});
		centerPane.add(lblBanner, BorderLayout.CENTER);

		containerPane.add(centerPane, BorderLayout.CENTER);

		btnPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));
		btnPane.setLayout(new BorderLayout());

		infoPane2.setBackground(new java.awt.Color(251, 251, 251));
		infoPane2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 2));

		lblEmail.setBackground(new java.awt.Color(251, 251, 251));
		lblEmail.setFont(new java.awt.Font("Trebuchet MS", 1, 15)); // NOI18N
		lblEmail.setForeground(java.awt.Color.darkGray);
		lblEmail.setText(bundle.getString("AdvertisingDialog.lblEmail.text")); // NOI18N
		lblEmail.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lblEmail.setOpaque(true);
		infoPane2.add(lblEmail);

		txtEmail.setFont(new java.awt.Font("Trebuchet MS", 0, 15)); // NOI18N
		txtEmail.setForeground(java.awt.Color.darkGray);
		txtEmail.setText(bundle.getString("AdvertisingDialog.txtEmail.text")); // NOI18N
		txtEmail.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
		txtEmail.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		txtEmail.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				txtEmailMousePressed(evt);
			}
		});
		infoPane2.add(txtEmail);

		lblPhone.setBackground(new java.awt.Color(251, 251, 251));
		lblPhone.setFont(new java.awt.Font("Trebuchet MS", 1, 15)); // NOI18N
		lblPhone.setForeground(java.awt.Color.darkGray);
		lblPhone.setText(bundle.getString("AdvertisingDialog.lblPhone.text")); // NOI18N
		lblPhone.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lblPhone.setOpaque(true);
		infoPane2.add(lblPhone);

		txtPhone.setFont(new java.awt.Font("Trebuchet MS", 0, 15)); // NOI18N
		txtPhone.setForeground(java.awt.Color.darkGray);
		txtPhone.setText(bundle.getString("AdvertisingDialog.txtPhone.text")); // NOI18N
		txtPhone.setToolTipText(bundle.getString("AdvertisingDialog.txtPhone.toolTipText")); // NOI18N
		txtPhone.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
		txtPhone.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		txtPhone.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				txtPhoneMousePressed(evt);
			}
		});
		infoPane2.add(txtPhone);

		lblWhatsapp.setBackground(new java.awt.Color(251, 251, 251));
		lblWhatsapp.setFont(new java.awt.Font("Trebuchet MS", 1, 15)); // NOI18N
		lblWhatsapp.setForeground(java.awt.Color.darkGray);
		lblWhatsapp.setText(bundle.getString("AdvertisingDialog.lblWhatsapp.text")); // NOI18N
		lblWhatsapp.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lblWhatsapp.setOpaque(true);
		infoPane2.add(lblWhatsapp);

		txtWhatsapp.setFont(new java.awt.Font("Trebuchet MS", 0, 15)); // NOI18N
		txtWhatsapp.setForeground(java.awt.Color.darkGray);
		txtWhatsapp.setText(bundle.getString("AdvertisingDialog.txtWhatsapp.text")); // NOI18N
		txtWhatsapp.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
		txtWhatsapp.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		txtWhatsapp.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				txtWhatsappMousePressed(evt);
			}
		});
		infoPane2.add(txtWhatsapp);

		// Inside btnPane the page row sits on top, with the email, phone and messaging row below
		// it.
		btnPane.add(infoPane2, BorderLayout.PAGE_END);

		infoPane.setBackground(new java.awt.Color(251, 251, 251));
		FlowLayout flowLayout1 = new FlowLayout(FlowLayout.CENTER, 0, 2);
		flowLayout1.setAlignOnBaseline(true);
		infoPane.setLayout(flowLayout1);

		lblPage.setBackground(new java.awt.Color(251, 251, 251));
		lblPage.setFont(new java.awt.Font("Trebuchet MS", 1, 15)); // NOI18N
		lblPage.setForeground(java.awt.Color.darkGray);
		lblPage.setText(bundle.getString("AdvertisingDialog.lblPage.text")); // NOI18N
		lblPage.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
		lblPage.setOpaque(true);
		infoPane.add(lblPage);

		txtPage.setFont(new java.awt.Font("Trebuchet MS", 0, 15)); // NOI18N
		txtPage.setForeground(java.awt.Color.darkGray);
		txtPage.setText(bundle.getString("AdvertisingDialog.txtPage.text")); // NOI18N
		txtPage.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
		infoPane.add(txtPage);

		btnPane.add(infoPane, BorderLayout.PAGE_START);

		containerPane.add(btnPane, BorderLayout.PAGE_END);

		getContentPane().add(containerPane, "card2");

		// showDialog replaces this size and location before the dialog becomes visible.
		setSize(new java.awt.Dimension(908, 669));
		setLocationRelativeTo(null);
	}

	/**
	 * Runs when the dialog first opens, so the banner load and the countdown start only once the
	 * dialog is on screen.
	 */
	private void formWindowOpened(WindowEvent evt) {
		loadBanner();
		waitTimer();
	}

	private void loadBanner() {
		try {
			final ImageIcon defaultImage = new ImageIcon(getClass().getResource("/text2barcode/img/logo.png"));
			// nextAdvertising marks the chosen entry as shown and saves it, so each opening moves
			// the rotation forward.
			advertising = Advertising.nextAdvertising();

			if (advertising != null) {
				// On success the loaded image replaces the logo; on error the logo is set again.
				advertising.getBanner().execute(banner -> lblBanner.setIcon(banner),
						error -> lblBanner.setIcon(defaultImage));

				setPage(advertising.pageUrl);
				setEmail(advertising.email);
				setPhone(advertising.phone);
				setWhatsapp(advertising.whatsapp);
			} else {
				// With no entry the logo remains and every contact row is hidden.
				lblBanner.setIcon(defaultImage);
				setPage(null);
				setEmail(null);
				setPhone(null);
				setWhatsapp(null);
			}
		} catch (Exception e) {
			// Failures are only printed; the labels keep the text they already had, which may be
			// the bundle placeholders.
			e.printStackTrace();
		}
	}

	/**
	 * Shows the label and the value only for a non-empty page; null or empty hides both and clears
	 * the text.
	 */
	private void setPage(String page) {
		if (Strings.isNotEmpty(page)) {
			lblPage.setVisible(true);
			txtPage.setText(page);
			txtPage.setVisible(true);
		} else {
			lblPage.setVisible(false);
			txtPage.setText("");
			txtPage.setVisible(false);
		}
	}

	/**
	 * Same rule as setPage, for the email row.
	 */
	private void setEmail(String email) {
		if (Strings.isNotEmpty(email)) {
			lblEmail.setVisible(true);
			txtEmail.setText(email);
			txtEmail.setVisible(true);
		} else {
			lblEmail.setVisible(false);
			txtEmail.setText("");
			txtEmail.setVisible(false);
		}
	}

	/**
	 * Same rule as setPage, for the phone row.
	 */
	private void setPhone(String phone) {
		if (Strings.isNotEmpty(phone)) {
			lblPhone.setVisible(true);
			txtPhone.setText(phone);
			txtPhone.setVisible(true);
		} else {
			lblPhone.setVisible(false);
			txtPhone.setText("");
			txtPhone.setVisible(false);
		}
	}

	/**
	 * Same rule as setPage, for the messaging number row.
	 */
	private void setWhatsapp(String whatsapp) {
		if (Strings.isNotEmpty(whatsapp)) {
			lblWhatsapp.setVisible(true);
			txtWhatsapp.setText(whatsapp);
			txtWhatsapp.setVisible(true);
		} else {
			lblWhatsapp.setVisible(false);
			txtWhatsapp.setText("");
			txtWhatsapp.setVisible(false);
		}
	}

	/**
	 * Swaps the hide button and the counter, so exactly one of the two is visible after each call.
	 */
	public void setBtnHideEnabled(boolean b) {
		if (b) {
			btnHide.setVisible(true);
			lblCount.setVisible(false);
		} else {
			btnHide.setVisible(false);
			lblCount.setVisible(true);
		}
	}

	/**
	 * A Swing timer fires on the event thread once per second. While second is positive, each tick
	 * shows the value and then decrements it; the first tick at zero shows the hide button, hides
	 * the wait text and stops the timer. Example: second = 3 shows 3, 2, 1, and the button appears
	 * on the fourth tick, about four seconds after start. A value of zero or less shows the button
	 * on the first tick.
	 */
	private void waitTimer() {
		setBtnHideEnabled(false);
		lblWait.setVisible(true);

		timer = new Timer(1000, (ActionEvent event) -> {
			if (second > 0) {
				// Drops the always-on-top state set by showDialog, so other windows can cover the
				// dialog while it counts.
				setAlwaysOnTop(false);
				lblCount.setText(String.format("%s", second));
				second--;
			} else {
				setBtnHideEnabled(true);
				lblWait.setVisible(false);

				timer.stop();
			}
		});

		timer.start();
	}

	private void lblBannerMousePressed(MouseEvent evt) {
		if (advertising != null) {
			// Opens the entry's page link through Utils.urlOf; nothing happens when no entry was
			// loaded.
			Sys.openUrl(Utils.urlOf(advertising.pageUrl));
		}
	}

	private void btnHideMousePressed(MouseEvent evt) {
		if (btnHide.isEnabled()) {
			// Set before dispose, so the modal showDialog call, which resumes after dispose,
			// returns true.
			resultOk = true;
			dispose();
		}
	}

	private void txtWhatsappMousePressed(MouseEvent evt) {
		// Passes the displayed number through clearNumberPhone, form-encodes it and places it in
		// the phone parameter of a send link whose other parameters are fixed.
		String whatsapp = URLEncoder.encode(Utils.clearNumberPhone(txtWhatsapp.getText()));
		Sys.openUrl("https://api.whatsapp.com/send/?phone=" + whatsapp + "&text&type=phone_number&app_absent=0");
	}

	private void txtPhoneMousePressed(MouseEvent evt) {
		// Builds a tel: URI from the cleaned, form-encoded number shown in txtPhone.
		String phone = URLEncoder.encode(Utils.clearNumberPhone(txtPhone.getText()));
		Sys.openUrl("tel:" + phone);
	}

	private void txtEmailMousePressed(MouseEvent evt) {
		// The displayed address is form-encoded as a whole before it is placed after mailto:.
		String email = URLEncoder.encode(txtEmail.getText());
		Sys.openUrl("mailto:" + email);
	}

	private void btnHideMouseEntered(MouseEvent evt) {
		// Darkens the button while the pointer is over it.
		btnHide.setBackground(new Color(35, 47, 52));
	}

	private void btnHideMouseExited(MouseEvent evt) {
		// Restores the color set in initComponents; if either value changes, keep the two in step.
		btnHide.setBackground(new Color(195, 79, 63));
	}

	// Variables declaration - do not modify
	private JPanel btnPane;
	/**
	 * A styled label that serves as the hide button; its clicks arrive through mouse listeners,
	 * not an action listener.
	 */
	private JLabel btnHide;
	private JPanel centerPane;
	private JPanel containerPane;
	private JPanel infoPane;
	private JPanel infoPane2;
	private JLabel jLabel1;
	private JLabel lblBanner;
	/**
	 * Shows the remaining seconds while the countdown runs.
	 */
	private JLabel lblCount;
	private JLabel lblEmail;
	private JLabel lblPage;
	private JLabel lblPhone;
	private JLabel lblWait;
	private JLabel lblWhatsapp;
	private JPanel topPane;
	private JLabel txtEmail;
	private JLabel txtPage;
	private JLabel txtPhone;
	private JLabel txtWhatsapp;
	// End of variables declaration
}
