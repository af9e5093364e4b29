/*
 * Runs a two-step wizard, CSV configuration then label format, over a T2bTemplate supplied by the
 * caller through setModel. The current Colleague panel sits alone in the central container. Next
 * validates and commits before moving to the next visible panel, and Back moves without
 * validating. Finishing stores nothing itself; it only marks the result as accepted and hides the
 * dialog, so a true result from showDialog tells the caller to act on its own model.
 */
package text2barcode.app.template;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import text2barcode.app.commons.DialogMediator;
import text2barcode.app.commons.ErrorProvider;
import text2barcode.utils.Log;

@SuppressWarnings("serial")
public class CsvLabelDialog extends JDialog implements DialogMediator {
    private boolean resultOk;
    /**
     * Package-private, like model, so other classes in this package can reach it directly as well
     * as through setError and clearErrors.
     */
    final ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Not created here: it stays null until setModel is called, and getModel returns whatever was
     * last set.
     */
    T2bTemplate model;
    /**
     * Index 0 is the CSV panel and index 1 is the label panel; both receive this dialog as
     * mediator before the constructor body runs.
     */
    private final List<Colleague> colleagues = Arrays.asList(new ConfigCsvPanel(this), new LabelFormatPanel(this));
    private int currentIndex = 0;

    public CsvLabelDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        btnPanel = new JPanel();
        btnFinish = new JButton();
        btnNext = new JButton();
        btnBack = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Fires only on first display; it sets the button states and places the first panel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        containerPanel.setBackground(new java.awt.Color(255, 255, 255));
        containerPanel.setLayout(new java.awt.CardLayout());
        getContentPane().add(containerPanel, java.awt.BorderLayout.CENTER);

        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        btnFinish.setText(bundle.getString("CsvLabelDialog.btnFinish.text")); // NOI18N
        btnFinish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFinishActionPerformed(evt);
            }
        });

        btnNext.setText(bundle.getString("CsvLabelDialog.btnNext.text")); // NOI18N
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNextActionPerformed(evt);
            }
        });

        btnBack.setText(bundle.getString("CsvLabelDialog.btnBack.text")); // NOI18N
        btnBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBackActionPerformed(evt);
            }
        });

        GroupLayout btnPanelLayout = new GroupLayout(btnPanel);
        btnPanel.setLayout(btnPanelLayout);
        btnPanelLayout.setHorizontalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                                .addContainerGap(429, Short.MAX_VALUE)
                                .addComponent(btnBack)
                                .addGap(14, 14, 14)
                                .addComponent(btnNext)
                                .addGap(20, 20, 20)
                                .addComponent(btnFinish)
                                .addGap(14, 14, 14))
        );
        btnPanelLayout.setVerticalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(btnPanelLayout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addGroup(btnPanelLayout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnFinish).addComponent(btnNext).addComponent(btnBack))
                                .addGap(14, 14, 14))
        );
        getContentPane().add(btnPanel, java.awt.BorderLayout.PAGE_END);
        // pack sizes the dialog from the components' preferred sizes, but showDialog later
        // overrides that size.
        pack();
    }

    private void btnNextActionPerformed(ActionEvent evt) {
        goNextColleague();
    }

    private void btnBackActionPerformed(ActionEvent evt) {
        goPreviousColleague();
    }

    private void btnFinishActionPerformed(ActionEvent evt) {
        finish();
    }

    private void formWindowOpened(WindowEvent evt) {
        updateComponent();
    }

    @Override
    public void setError(JComponent component, String message) {
        errorProvider.setError(component, message);
    }

    @Override
    public void clearErrors() {
        errorProvider.clear();
    }

    @Override
    public T2bTemplate getModel() {
        return model;
    }

    public void setModel(T2bTemplate model) {
        this.model = model;
    }

    /**
     * With two panels, calling this from index 0 moves to index 1 if that panel is visible. If
     * panel 1 is hidden, or when called from index 1, nextIndex reaches 2 and saveModel accepts
     * the result.
     */
    public void goNextColleague() {
        if (validateCurrentColleague()) {
            commitCurrentColleagueChanges();
            int nextIndex = currentIndex + 1;
            while (nextIndex < colleagues.size() && !colleagues.get(nextIndex).isColleagueVisible()) {
                nextIndex++;
            }
            if (nextIndex < colleagues.size()) {
                setSelectedIndex(nextIndex);
            } else if (nextIndex == colleagues.size()) {
                saveModel();
            }
        }
    }

    /**
     * No validation or commit happens on the way back; from index 0 nothing happens.
     */
    public void goPreviousColleague() {
        int prevIndex = currentIndex - 1;
        while (prevIndex >= 0 && !colleagues.get(prevIndex).isColleagueVisible()) {
            prevIndex--;
        }
        if (prevIndex >= 0) {
            setSelectedIndex(prevIndex);
        }
    }

    /**
     * Validates and commits the current panel, then accepts the result; a failed validation keeps
     * the dialog open.
     */
    public void finish() {
        if (validateCurrentColleague()) {
            commitCurrentColleagueChanges();
            saveModel();
        }
    }

    public void setSelectedIndex(int index) {
        if (currentIndex != index) {
            Log.d("CsvLabelDialog.setSelectedIndex: " + index);
            currentIndex = index;
            updateComponent();
        }
    }

    /**
     * With two panels, index 0 enables only Next, and index 1 enables Back and Finish.
     */
    public void updateComponent() {
        final int last = colleagues.size() - 1;
        btnBack.setEnabled(currentIndex > 0);
        btnNext.setEnabled(currentIndex < last);
        btnFinish.setEnabled(currentIndex == last);
        refreshCurrentColleagueDisplay();
    }

    /**
     * Swaps in the component returned by reloadColleague; revalidate and repaint make Swing lay
     * out and redraw the replaced child.
     */
    public void refreshCurrentColleagueDisplay() {
        containerPanel.removeAll();
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Log.d("CsvLabelDialog.refreshCurrentColleagueDisplay: index: " + currentIndex);
            Colleague current = colleagues.get(currentIndex);
            containerPanel.add(current.reloadColleague());
        }
        containerPanel.revalidate();
        containerPanel.repaint();
    }

    /**
     * Only the current panel is committed; a panel left through Back is not committed on the way
     * out.
     */
    public void commitCurrentColleagueChanges() {
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Colleague current = colleagues.get(currentIndex);
            current.commitColleague();
            Log.d("CsvLabelDialog.commitCurrentColleagueChanges:\n\tindex:" + currentIndex + "\n\tmodel:" + model);
        }
    }

    @Override
    public void commitModel() {
        commitCurrentColleagueChanges();
    }

    /**
     * Previous error markers are cleared first, so only this validation's errors remain. An index
     * outside the list counts as invalid.
     */
    public boolean validateCurrentColleague() {
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Log.d("CsvLabelDialog.validateCurrentColleague: index: " + currentIndex);
            Colleague current = colleagues.get(currentIndex);
            errorProvider.clear();
            return current.isValidateColleague();
        }
        return false;
    }

    /**
     * Resets the flag and shows the dialog; for a modal dialog this returns only after the dialog
     * is hidden or disposed. Closing with the window button disposes the dialog and leaves the
     * flag false, though any commits made by Next have already run.
     */
    public boolean showDialog(final Component component) {
        resultOk = false;
        setSize(new Dimension(987, 750));
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    /**
     * Writes nothing: it only records acceptance and hides the dialog, which ends a modal
     * showDialog.
     */
    private void saveModel() {
        resultOk = true;
        setVisible(false);
    }

    // Variables declaration - do not modify
    private JButton btnBack;
    private JButton btnFinish;
    private JButton btnNext;
    private JPanel btnPanel;
    private JPanel containerPanel;
    // End of variables declaration
}
