/*
 * Runs a multi-step wizard that builds a new T2bTemplate and saves it through T2bTemplate.dao. The
 * dialog acts as the mediator for a fixed, ordered list of Colleague panels that all share one
 * model object, and only the current panel is placed in the central container. Next validates and
 * commits the current panel, then moves to the next visible one, or saves when none remains. Back
 * moves to the previous visible panel without validating. showDialog opens the dialog and reports
 * whether a save succeeded.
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
import text2barcode.utils.SwingUtil;

@SuppressWarnings("serial")
public class CreateTemplateDialog extends JDialog implements DialogMediator {
    /**
     * Set only by saveModel after a successful save; showDialog resets it to false before each
     * display and returns it.
     */
    private boolean resultOk;
    private final ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Created once per dialog and shared with every colleague through getModel; the panels fill it
     * in step by step and saveModel persists it.
     */
    private final T2bTemplate model = new T2bTemplate();
    /**
     * The list order is the wizard's step order, and the list has a fixed size. Field initializers
     * run before the constructor body, so each panel receives this dialog before initComponents
     * has created the buttons and the container.
     */
    private final List<Colleague> colleagues = Arrays.asList(
            new NamePanel(this),
            new ServiceTypePanel(this),
            new FolderScanPanel(this),
            new ConfigCsvPanel(this),
            new LabelFormatPanel(this),
            new LanSharePanel(this),
            new ZaldeTraPanel(this),
            new PrinterTypePanel(this));
    /**
     * Index of the panel on screen; it starts at 0 and changes only through setSelectedIndex.
     */
    private int currentIndex = 0;

    public CreateTemplateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        btnPanel = new JPanel();
        btnNext = new JButton();
        btnBack = new JButton();
        btnFinish = new JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        setTitle(bundle.getString("CreateTemplateDialog.title")); // NOI18N
        // windowOpened fires only the first time the dialog is shown, which is when the buttons
        // get their enabled states and the first panel is placed; until then all buttons keep
        // Swing's default enabled state.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        containerPanel.setBackground(new java.awt.Color(255, 255, 255));
        // The container only ever holds one child, the current panel, so CardLayout simply shows
        // that panel filling the area.
        containerPanel.setLayout(new java.awt.CardLayout());
        getContentPane().add(containerPanel, java.awt.BorderLayout.CENTER);

        btnNext.setText(bundle.getString("CreateTemplateDialog.btnNext.text")); // NOI18N
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNextActionPerformed(evt);
            }
        });

        btnBack.setText(bundle.getString("CreateTemplateDialog.btnBack.text")); // NOI18N
        btnBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBackActionPerformed(evt);
            }
        });

        btnFinish.setText(bundle.getString("CreateTemplateDialog.btnFinish.text")); // NOI18N
        btnFinish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFinishActionPerformed(evt);
            }
        });

        GroupLayout btnPanelLayout = new GroupLayout(btnPanel);
        btnPanel.setLayout(btnPanelLayout);
        btnPanelLayout.setHorizontalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                                .addContainerGap(484, Short.MAX_VALUE)
                                .addComponent(btnBack)
                                .addGap(14, 14, 14)
                                .addComponent(btnNext)
                                .addGap(20, 20, 20)
                                .addComponent(btnFinish)
                                .addGap(14, 14, 14))
        );
        btnPanelLayout.setVerticalGroup(
                btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addGroup(btnPanelLayout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnNext)
                                        .addComponent(btnBack)
                                        .addComponent(btnFinish))
                                .addGap(14, 14, 14))
        );
        getContentPane().add(btnPanel, java.awt.BorderLayout.PAGE_END);
        // These are only the initial bounds; showDialog resizes the dialog to 987 by 750 before
        // showing it.
        setBounds(0, 0, 820, 650);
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
    public Object getModel() {
        return model;
    }

    /**
     * Does nothing when validation fails, leaving in place the error markers the colleague set.
     * Example with eight panels: from index 1 with panels 2 and 3 hidden, the loop stops at 4 and
     * shows it; from index 7, nextIndex becomes 8, equal to the size, so the model is saved
     * instead.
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
     * Moves back without validating or committing, so edits on the current panel are not written
     * by this call. From index 3 with panel 2 hidden it lands on 1; from index 0, prevIndex is -1
     * and nothing changes.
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
     * Uses the same validate-then-commit order as Next, but saves directly from whichever panel is
     * current.
     */
    public void finish() {
        if (validateCurrentColleague()) {
            commitCurrentColleagueChanges();
            saveModel();
        }
    }

    /**
     * Selecting the index already shown is ignored, so no redundant reload happens.
     */
    public void setSelectedIndex(int index) {
        if (currentIndex != index) {
            Log.d("ServiceDialog.setSelectedIndex: " + index);
            currentIndex = index;
            updateComponent();
        }
    }

    /**
     * Button states follow the position in the full list: Back is enabled from index 1 on, Next
     * before the last index, and Finish only at the last index. For example, index 7 of 8 enables
     * Back and Finish only.
     */
    public void updateComponent() {
        final int last = colleagues.size() - 1;
        btnBack.setEnabled(currentIndex > 0);
        btnNext.setEnabled(currentIndex < last);
        btnFinish.setEnabled(currentIndex == last);
        refreshCurrentColleagueDisplay();
    }

    /**
     * reloadColleague supplies the component for the current panel and removeAll clears the
     * previous one. revalidate and repaint are needed for Swing to lay out and draw the changed
     * children.
     */
    public void refreshCurrentColleagueDisplay() {
        containerPanel.removeAll();
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Log.d("ServiceDialog.refreshCurrentColleagueDisplay: index: " + currentIndex);
            Colleague current = colleagues.get(currentIndex);
            containerPanel.add(current.reloadColleague());
        }
        containerPanel.revalidate();
        containerPanel.repaint();
    }

    /**
     * The bounds check guards against an index outside the list; the log line prints the model
     * after the commit.
     */
    public void commitCurrentColleagueChanges() {
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Colleague current = colleagues.get(currentIndex);
            current.commitColleague();
            Log.d("ServiceDialog.commitCurrentColleagueChanges:\n\tindex:" + currentIndex + "\n\tmodel:" + model);
        }
    }

    /**
     * Lets a colleague ask the mediator to commit the current panel into the shared model.
     */
    @Override
    public void commitModel() {
        commitCurrentColleagueChanges();
    }

    /**
     * Clears every error marker before asking the colleague, so only the errors from this
     * validation remain visible. An out-of-range index counts as invalid.
     */
    public boolean validateCurrentColleague() {
        if (currentIndex >= 0 && currentIndex < colleagues.size()) {
            Log.d("ServiceDialog.validateCurrentColleague: index: " + currentIndex);
            Colleague current = colleagues.get(currentIndex);
            errorProvider.clear();
            return current.isValidateColleague();
        }
        return false;
    }

    /**
     * For a modal dialog, setVisible(true) returns only once the dialog is hidden or disposed, so
     * the returned flag reflects whether saveModel succeeded. Closing the window leaves the flag
     * false.
     */
    public boolean showDialog(final Component component) {
        resultOk = false;
        setSize(new Dimension(987, 750));
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    /**
     * On success the dialog is hidden and resultOk is set. If the save throws, the error is shown
     * and the dialog stays open on the current panel with resultOk unchanged.
     */
    public void saveModel() {
        try {
            T2bTemplate.dao.save(model);
            resultOk = true;
            setVisible(false);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    // Variables declaration - do not modify
    private JButton btnBack;
    private JButton btnFinish;
    private JButton btnNext;
    private JPanel btnPanel;
    private JPanel containerPanel;
    // End of variables declaration
}
