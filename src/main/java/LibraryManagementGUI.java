/*
 * Shows a Swing window that records books and book loans in a MySQL database through JDBC. The
 * constructor opens one connection, builds the form and wires four buttons to handlers. Each
 * database handler reads the text fields, runs SQL over the shared connection, writes its result
 * into the output area and reports problems in a dialog. Colours come from global UIManager
 * defaults: showMessage swaps in white dialog colours and then restores the dark theme.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LibraryManagementGUI extends JFrame {
    /**
     * Shared by the add, issue, view and exit handlers; stays null when the connection attempt in
     * the constructor fails.
     */
    private Connection conn;
    private JTextArea textArea;
    private JTextField bookNameField, bookIDField, priceField;
    private JTextField issueDateField, returnDateField; // yyyy-mm-dd text input

    // Constructor for the GUI setup
    public LibraryManagementGUI() {
        setTitle("Library Management System");
        setSize(600, 600);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
        try {
            // Loads the MySQL Connector/J driver by class name; if the driver jar is absent this
            // throws ClassNotFoundException, which the catch below reports.
            Class.forName("com.mysql.cj.jdbc.Driver");
            // URL, user and password come from the system properties db.url, db.user and
            // db.password, for example -Ddb.user=admin; the literals given here are used only when
            // a property is unset.
            conn = DriverManager.getConnection(System.getProperty("db.url", "jdbc:mysql://sql12.freesqldatabase.com:3306/YOUR_DATABASE"), System.getProperty("db.user", "YOUR_USERNAME"), System.getProperty("db.password", "YOUR_PASSWORD"));
            showMessage("Connected to the database successfully.");
        } catch (Exception e) {
            // Any failure is only reported, and the window is still built so the form appears
            // without a connection.
            showMessage("Error connecting to the database: " + e.getMessage());
        }

        // Apply custom theme to the UI
        applyCustomTheme();

        // Main panel for inputs and buttons
        JPanel panel = new JPanel();
        // applyCustomTheme ran before any component is created because Swing components read
        // UIManager defaults when built. Twelve cells are added (five label/field pairs plus two
        // buttons), so with 7 rows the grid computes 2 columns and the seventh row stays empty.
        panel.setLayout(new GridLayout(7, 2, 10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // Input fields for adding book and issuing book
        JLabel bookNameLabel = new JLabel("Book Name:");
        bookNameField = new JTextField();

        JLabel priceLabel = new JLabel("Book Price:");
        priceField = new JTextField();

        JLabel bookIDLabel = new JLabel("Book ID:");
        bookIDField = new JTextField();

        JLabel issueDateLabel = new JLabel("Issue Date (yyyy-mm-dd):");
        issueDateField = new JTextField();

        JLabel returnDateLabel = new JLabel("Return Date (yyyy-mm-dd):");
        returnDateField = new JTextField();

        JButton addBookButton = new JButton("Add Book");
        JButton issueBookButton = new JButton("Issue Book");
        JButton viewIssuedBooksButton = new JButton("View Issued Books");
        JButton exitButton = new JButton("Exit");

        // Text area for showing output messages
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Wrapping at word boundaries keeps long issued-book lines readable without horizontal
        // scrolling.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(500, 200));

        // Add components to panel
        panel.add(bookNameLabel);
        panel.add(bookNameField);
        panel.add(priceLabel);
        panel.add(priceField);
        panel.add(bookIDLabel);
        panel.add(bookIDField);
        panel.add(issueDateLabel);
        panel.add(issueDateField);
        panel.add(returnDateLabel);
        panel.add(returnDateField);
        panel.add(addBookButton);
        panel.add(issueBookButton);

        // Add buttons for viewing and exiting
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(viewIssuedBooksButton);
        buttonPanel.add(exitButton);

        // Set button colors
        addBookButton.setBackground(new Color(34, 139, 34)); // green
        issueBookButton.setBackground(new Color(70, 130, 180)); // blue
        viewIssuedBooksButton.setBackground(new Color(72, 61, 139)); // dark blue
        exitButton.setBackground(new Color(255, 69, 0)); // red

        // Set GUI layout
        setLayout(new BorderLayout());
        // Form on top, output area filling the centre, view and exit buttons along the bottom.
        add(panel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Add action listeners for buttons
        addBookButton.addActionListener(e -> addBook());
        issueBookButton.addActionListener(e -> issueBook());
        viewIssuedBooksButton.addActionListener(e -> viewIssuedBooks());
        exitButton.addActionListener(e -> exit());

        // Display the GUI
        setVisible(true);
    }

    // Method to add a book to the database
    private void addBook() {
        String bookName = bookNameField.getText();
        String priceStr = priceField.getText();
        String bookIDStr = bookIDField.getText();

        try {
            // Only truly empty text is rejected; a field holding spaces passes here and then fails
            // number parsing or is stored as typed.
            if (bookName.isEmpty() || priceStr.isEmpty() || bookIDStr.isEmpty()) {
                showMessage("All fields must be filled out.");
                return;
            }

            // "12.50" parses to 12.5 and "abc" throws NumberFormatException, which is caught
            // below. The ID must be a whole number, so "4.2" fails.
            float price = Float.parseFloat(priceStr);
            int bookID = Integer.parseInt(bookIDStr);

            // Column order name, price, id matches parameter indexes 1 to 3; a rejected insert,
            // such as one the schema refuses, surfaces as SQLException.
            String sql = "INSERT INTO books (name, price, id) VALUES (?, ?, ?)";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, bookName);
            pstmt.setFloat(2, price);
            pstmt.setInt(3, bookID);
            pstmt.executeUpdate();
            textArea.setText("Book added successfully:\nName: " + bookName + "\nPrice: " + price + "\nBook ID: " + bookID);
            // Fields are cleared only after a successful insert, so after an error the user can
            // correct what was typed.
            clearFields(); // Clear fields after adding a book
        } catch (NumberFormatException e) {
            showMessage("Invalid input! Please enter valid numbers for price and ID.");
        } catch (SQLException e) {
            showMessage("Error adding book: " + e.getMessage());
        }
    }

    // Method to issue a book
    private void issueBook() {
        String bookName = bookNameField.getText();
        String bookIDStr = bookIDField.getText();
        String issueDate = issueDateField.getText();
        String returnDate = returnDateField.getText();

        try {
            // Price is not needed to issue a book, so priceField is not checked.
            if (bookName.isEmpty() || bookIDStr.isEmpty() || issueDate.isEmpty() || returnDate.isEmpty()) {
                showMessage("All fields must be filled out.");
                return;
            }

            int bookID = Integer.parseInt(bookIDStr);

            // Check if the book exists in the library
            String checkBookSQL = "SELECT * FROM books WHERE id = ?";
            // The existence check matches on ID alone; the book name stored with the loan is the
            // typed text, not the name held in books.
            PreparedStatement checkBookPstmt = conn.prepareStatement(checkBookSQL);
            checkBookPstmt.setInt(1, bookID);
            ResultSet rs = checkBookPstmt.executeQuery();

            // No first row means no book has that ID, and nothing is inserted.
            if (!rs.next()) {
                showMessage("Book with ID " + bookID + " does not exist in the library.");
                return;
            }

            // Proceed with issuing the book
            String sqlIssueBook = "INSERT INTO issued_books (book_name, book_id, issue_date, return_date) VALUES (?, ?, ?, ?)";
            PreparedStatement pstmt = conn.prepareStatement(sqlIssueBook);
            pstmt.setString(1, bookName);
            pstmt.setInt(2, bookID);
            // Both dates are bound as plain strings with no format check here, so the typed text
            // is sent as is.
            pstmt.setString(3, issueDate);
            pstmt.setString(4, returnDate);
            pstmt.executeUpdate();
            textArea.setText("Book issued successfully:\nBook Name: " + bookName + "\nBook ID: " + bookID + "\nIssue Date: " + issueDate + "\nReturn Date: " + returnDate);
            clearFields(); // Clear fields after issuing a book
        } catch (NumberFormatException e) {
            showMessage("Invalid input! Please enter a valid number for Book ID.");
        } catch (SQLException e) {
            showMessage("Error issuing book: " + e.getMessage());
        }
    }

    // Method to view issued books
    private void viewIssuedBooks() {
        // Reads every loan with no filter or ordering; columns are read back by name below.
        String sql = "SELECT * FROM issued_books";
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            // The header is always present, so an empty table shows only "Issued Books:".
            StringBuilder issuedBooks = new StringBuilder("Issued Books:\n");
            while (rs.next()) {
                issuedBooks.append("Book Name: ").append(rs.getString("book_name"))
                        .append(", Book ID: ").append(rs.getInt("book_id"))
                        .append(", Issue Date: ").append(rs.getString("issue_date"))
                        .append(", Return Date: ").append(rs.getString("return_date"))
                        .append("\n");
            }
            // Replaces rather than appends to the previous output.
            textArea.setText(issuedBooks.toString());
        } catch (SQLException e) {
            showMessage("Error viewing issued books: " + e.getMessage());
        }
    }

    // Method to exit the application
    private void exit() {
        try {
            // Null when the constructor failed to connect, in which case closing is skipped.
            if (conn != null) {
                conn.close();
            }
            // Reached only if closing succeeded; on SQLException the message is shown and the
            // application keeps running.
            System.exit(0);
        } catch (SQLException e) {
            showMessage("Error exiting: " + e.getMessage());
        }
    }

    // Method to show a message dialog with custom colors
    private void showMessage(String message) {
        // Dialog panels read these defaults when they are created, so white is put in just before
        // the dialog is built.
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("Panel.background", Color.WHITE);
        UIManager.put("OptionPane.messageForeground", Color.BLACK);
        // Modal: this call blocks until the user dismisses the dialog.
        JOptionPane.showMessageDialog(this, message, "Message", JOptionPane.INFORMATION_MESSAGE);
        // Puts back the dark defaults, including Panel.background, so components created later use
        // the theme again; components already on screen keep their colours.
        applyCustomTheme(); // Reapply custom theme after showing message
    }

    // Clear all input fields
    private void clearFields() {
        // Clears all five fields, including price after an issue, where price was not used.
        bookNameField.setText("");
        priceField.setText("");
        bookIDField.setText("");
        issueDateField.setText("");
        returnDateField.setText("");
    }

    private void applyCustomTheme() {
        // UIManager.put changes global defaults only for components created afterwards; it does
        // not repaint existing ones.
        UIManager.put("Panel.background", new Color(51, 51, 51));  // Dark Gray
        UIManager.put("Label.foreground", Color.WHITE);
        UIManager.put("Button.background", new Color(255, 69, 0));  // Deep Orange (Red)
        UIManager.put("Button.foreground", Color.WHITE);
        UIManager.put("TextField.background", new Color(240, 240, 240)); // Light Gray
        UIManager.put("TextField.foreground", Color.BLACK);
        UIManager.put("TextArea.background", new Color(240, 240, 240)); // Light Gray
        UIManager.put("TextArea.foreground", Color.BLACK);
    }

    public static void main(String[] args) {
        // Builds the frame on the event dispatch thread; the constructor makes itself visible, and
        // every button handler, including its SQL, also runs on that thread.
        SwingUtilities.invokeLater(LibraryManagementGUI::new);
    }
}
