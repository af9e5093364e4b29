/*
 * Builds a modal dialog that turns a list of Input descriptions into Swing widgets, one titled row
 * per input, and copies their formatted text back into each Input when the user presses the
 * button. The constructor first adds the button bar, then the scrollable rows. For each input,
 * newComponentFrom picks a widget by type and installs an OnValueHandler on that Input that reads,
 * writes and formats the widget's value. showDialog blocks until the dialog closes and reports
 * whether the button handler stored every value; if any handler throws, the dialog stays open and
 * shows the message.
 */
package text2barcode.app.printer;

import com.formdev.flatlaf.ui.FlatTextBorder;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import juno.util.Dates;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.MainFrame;
import text2barcode.printer.Input;

public class DynamicForm extends JDialog {

    /**
     * Kept as the caller's own list, so the results written into each element's value field are
     * visible to the caller after the dialog closes.
     */
    private final List<Input> inputs;
    /**
     * Becomes true only after every handler's formatted value has been stored without an
     * exception.
     */
    private boolean resultOk = false;

    public DynamicForm(List<Input> inputs) {
        // Modal with the main frame as owner, which is what makes setVisible in showDialog block.
        super(MainFrame.getInstance(), true);

        this.inputs = inputs;
        // The button bar goes to PAGE_END here and the rows go to CENTER in initInputs, both on
        // the content pane's BorderLayout.
        initComponents();
        initInputs();
    }

    private void initInputs() {
        // A single growing column that wraps after each cell, so rows stack vertically and stretch
        // to the dialog width.
        JPanel inputsLayout = new JPanel(new MigLayout("wrap", "[grow]", "[]"));
        inputsLayout.setBackground(Color.WHITE);

        for (Input input : inputs) {
            JPanel inputLayout = createInputLayout(input);
            inputLayout.setBackground(Color.WHITE);
            inputsLayout.add(inputLayout, "grow, wrap");
        }

        // The rows scroll because the dialog has a fixed 600 by 600 size however many inputs there
        // are.
        JScrollPane scrollPane = new JScrollPane(inputsLayout);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    private JPanel createInputLayout(Input input) {
        JPanel inputLayout = new JPanel(new BorderLayout());
        inputLayout.setBorder(new EmptyBorder(4, 8, 10, 8));

        // The title is the input name plus a colon, for example "Price:".
        JLabel title = new JLabel(input.name + ":");
        title.setFont(new Font("Helvetica Neue", Font.BOLD, 12));
        inputLayout.add(title, BorderLayout.PAGE_START);

        JComponent component = newComponentFrom(input);
        inputLayout.add(component, BorderLayout.CENTER);

        return inputLayout;
    }

    /**
     * Besides building the widget, this replaces the handler on the given Input, and each branch
     * installs one; types without their own case fall through to a plain text field.
     */
    public static JComponent newComponentFrom(Input input) {
        switch (input.type) {
            case NUMBER: {
                JSpinner number = new JSpinner();

                // The decimal separator is forced to a dot whatever the default locale, and "#.##"
                // keeps at most two decimals, so 3.456f formats as "3.46" and 2.0f as "2".
                DecimalFormatSymbols numberFormatSymbol = new DecimalFormatSymbols();
                numberFormatSymbol.setDecimalSeparator('.');
                DecimalFormat numberFormat = new DecimalFormat("#.##", numberFormatSymbol);

                input.setOnValueHandler(new Input.OnValueHandler<Float>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        return numberFormat.format(getValue());
                    }

                    @Override
                    public Float getValue() throws Exception {
                        // The cast relies on the model set below holding Float values, started at
                        // 0f with a 1f step.
                        return (Float) number.getValue();
                    }

                    @Override
                    public void setValue(Float value) throws Exception {
                        number.setValue(value);
                    }
                });

                // Null bounds leave the number unlimited in both directions; the focus listener is
                // attached after this so it lands on the editor the spinner ends up using.
                number.setModel(new SpinnerNumberModel(0f, null, null, 1f));
                setSelectTextOnFocus(number);

                return number;
            }
            case DATE: {
                JCalendar date = new JCalendar();
                // A one-pixel light gray rounded border frames the calendar.
                date.setBorder(new LineBorder(Color.decode("#cecece"), 1, true));

                input.setOnValueHandler(new Input.OnValueHandler<Date>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        // Dates come out as year-month-day, for example "2020-03-07" style text.
                        return Dates.format("yyyy-MM-dd", getValue());
                    }

                    @Override
                    public Date getValue() throws Exception {
                        return date.getDate();
                    }

                    @Override
                    public void setValue(Date value) throws Exception {
                        date.setDate(value);
                    }
                });

                return date;
            }
            case TIME: {
                SpinnerDateModel dateModel = new SpinnerDateModel();
                // The spinner arrows step the time by minutes.
                dateModel.setCalendarField(Calendar.MINUTE);

                JSpinner time = new JSpinner(dateModel);

                input.setOnValueHandler(new Input.OnValueHandler<Date>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        // Twelve-hour clock with an AM/PM marker, so 14:05 formats as "02:05 PM".
                        return Dates.format("hh:mm a", getValue());
                    }

                    @Override
                    public Date getValue() throws Exception {
                        return (Date) time.getValue();
                    }

                    @Override
                    public void setValue(Date value) throws Exception {
                        time.setValue(value);
                    }
                });

                // The editor shows the same pattern that getFormattedValue produces; the focus
                // listener is attached afterwards because it binds to the current editor's text
                // field.
                JSpinner.DateEditor editor = new JSpinner.DateEditor(time, "hh:mm a");
                time.setEditor(editor);
                setSelectTextOnFocus(time);

                return time;
            }
            case PHONE: {
                NumberFormat integerFormat = NumberFormat.getIntegerInstance();
                // Grouping is off so digits are not split by separators, and the Long value class
                // means only whole-number text parses.
                integerFormat.setGroupingUsed(false);
                NumberFormatter formatter = new NumberFormatter(integerFormat);
                formatter.setValueClass(Long.class);

                JFormattedTextField phone = new JFormattedTextField(formatter);
                setSelectTextOnFocus(phone);
                phone.setColumns(10);

                input.setOnValueHandler(new Input.OnValueHandler<String>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        return getValue();
                    }

                    @Override
                    public String getValue() throws Exception {
                        try {
                            // commitEdit parses the typed text; on failure focus returns to the
                            // field and the RuntimeException message is what the button handler
                            // shows in its error dialog.
                            phone.commitEdit();
                        } catch (ParseException e) {
                            phone.requestFocus();
                            throw new RuntimeException("Incorrect phone format", e);
                        }
                        // The raw text is returned, not the parsed number.
                        return phone.getText();
                    }

                    @Override
                    public void setValue(String value) throws Exception {
                        phone.setText(value);
                    }
                });

                return phone;
            }
            case MULTILINE: {
                JTextArea multiline = new JTextArea();
                multiline.setColumns(3);
                multiline.setBorder(new FlatTextBorder());

                input.setOnValueHandler(new Input.OnValueHandler<String>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        // A space is inserted before each newline, so "a\nb" becomes "a \nb".
                        return getValue().replace("\n", " \n");
                    }

                    @Override
                    public String getValue() throws Exception {
                        return multiline.getText();
                    }

                    @Override
                    public void setValue(String value) throws Exception {
                        multiline.setText(value);
                    }
                });
                setSelectTextOnFocus(multiline);

                return multiline;
            }
            case LABEL: {
                // The label starts empty and its value is only what setValue put into it.
                JLabel label = new JLabel();

                input.setOnValueHandler(new Input.OnValueHandler<String>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        return getValue();
                    }

                    @Override
                    public String getValue() throws Exception {
                        return label.getText();
                    }

                    @Override
                    public void setValue(String value) throws Exception {
                        label.setText(value);
                    }
                });
                return label;
            }
            default: {
                JTextField textField = new JTextField();
                setSelectTextOnFocus(textField);

                input.setOnValueHandler(new Input.OnValueHandler<String>() {
                    @Override
                    public String getFormattedValue() throws Exception {
                        return getValue();
                    }

                    @Override
                    public String getValue() throws Exception {
                        return textField.getText();
                    }

                    @Override
                    public void setValue(String value) throws Exception {
                        textField.setText(value);
                    }
                });

                return textField;
            }
        }
    }

    public static void setSelectTextOnFocus(JTextComponent textComponent) {
        textComponent.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Deferred with invokeLater so the selection is applied after the current focus
                // event has been processed.
                SwingUtilities.invokeLater(textComponent::selectAll);
            }
        });
    }

    public static void setSelectTextOnFocus(JSpinner spinner) {
        // The cast holds for spinners whose editor is a DefaultEditor, which includes the
        // DateEditor used for times.
        JSpinner.DefaultEditor editor = ((JSpinner.DefaultEditor) spinner.getEditor());
        setSelectTextOnFocus(editor.getTextField());
    }

    public boolean showDialog() {
        // Reset so a second showing reports only its own outcome.
        resultOk = false;
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        toFront();
        requestFocus();
        // Blocks until the dialog is disposed, because the dialog is modal.
        setVisible(true);
        return resultOk;
    }

    private void initComponents() {

        container = new JPanel();
        btnOk = new JButton();

        // Closing with the window frame disposes the dialog without setting resultOk, so
        // showDialog then returns false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Dynamic Form");

        container.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // The button label is Spanish for "Accept".
        btnOk.setText("Aceptar");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        container.add(btnOk);

        getContentPane().add(container, BorderLayout.PAGE_END);

        setSize(new Dimension(600, 600));
        setLocationRelativeTo(null);
    }

    private void btnOkActionPerformed(ActionEvent evt) {
        try {
            // Inputs are handled in list order; inputs without a handler keep their previous
            // value, and an exception part way leaves earlier inputs already updated while
            // resultOk stays false.
            for (Input it : inputs) {
                Input.OnValueHandler onValueHandler = it.getOnValueHandler();
                if (onValueHandler != null) {
                    it.value = onValueHandler.getFormattedValue();
                }
            }

            // Set before disposing, since disposing the root window is what lets showDialog return
            // and read this flag.
            resultOk = true;
            ((Window) SwingUtilities.getRoot(btnOk)).dispose();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception's message, such as "Incorrect phone format", is shown and the dialog
            // stays open for correction.
            JOptionPane.showMessageDialog(rootPane, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JButton btnOk;
    private JPanel container;
}
