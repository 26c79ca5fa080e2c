/*
 * Exercises the library window end to end against a real database. Each test starts with both
 * tables empty and seeds rows by SQL where needed. It builds the window on the event thread, types
 * into fields found by their labels and clicks buttons. Then it checks the stored rows, the text
 * area or the modal message. Modal dialogs are found by polling every window, read, then disposed
 * so the event thread can go on, and after each test all windows are disposed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the window as main builds it, against the database that the db.* setting names.
class LibraryManagementGUITest {
    /**
     * Label and value pairs for fill, with both dates in the yyyy-mm-dd form the labels ask for;
     * issueBookStoresTheTypedDates expects them stored unchanged.
     */
    private static final String[] DATES = {"Issue Date (yyyy-mm-dd):", "2026-12-11", "Return Date (yyyy-mm-dd):", "2026-12-25"};
    /**
     * Volatile because start assigns it on the event thread while the test thread reads it in
     * fill, button, text and the exit test.
     */
    private volatile LibraryManagementGUI gui;

    /**
     * Reads the db.* properties on every call, so a changed property takes effect on the next
     * connection.
     */
    private static Connection db() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"), System.getProperty("db.password"));
    }

    private static void sql(String... statements) throws SQLException {
        try (Connection c = db()) {
            for (String statement : statements) {
                c.createStatement().execute(statement);
            }
        }
    }

    // Each row of the table, its columns joined by |
    private static List<String> rows(String columns, String table) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Columns and table are spliced into the SQL as text, so table may carry a clause such as
        // ORDER BY id; a row 1, Dune, 9.5 comes back as 1|Dune|9.5, and CONCAT_WS skips NULL
        // columns.
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT CONCAT_WS('|', " + columns + ") FROM " + table)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    @BeforeEach
    void clearTables() throws SQLException {
        // Emptying both tables lets each test compare against exact row lists.
        sql("DELETE FROM issued_books", "DELETE FROM books");
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Runs on the event thread and waits, so every window, including a dialog left open, is
        // gone before the next test builds a new one.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    // Builds the window as main does and returns what it says on connecting
    private String start() throws Exception {
        // invokeLater rather than invokeAndWait: a modal message shown by the constructor would
        // keep invokeAndWait from returning until message closes it.
        SwingUtilities.invokeLater(() -> gui = new LibraryManagementGUI());
        return message();
    }

    // Waits for the modal message, closes it and returns its text
    private String message() throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // isShowing passes over windows that were disposed but are still listed by
                // getWindows.
                if (w instanceof JDialog && w.isShowing()) {
                    Object text = find(w, JOptionPane.class, pane -> true).getMessage();
                    SwingUtilities.invokeAndWait(w::dispose);
                    // Lets the event thread finish what follows the dialog, such as the rest of a
                    // click handler, before the caller checks the database.
                    SwingUtilities.invokeAndWait(() -> { });
                    // The cast fails with ClassCastException if the pane holds anything but a
                    // String.
                    return (String) text;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    // The first component of the type, at any depth, that passes the test
    private static <T> T find(Container parent, Class<T> type, Predicate<T> test) {
        // get throws NoSuchElementException when nothing matches, which fails the test.
        return components(parent).filter(type::isInstance).map(type::cast).filter(test).findFirst().get();
    }

    private static Stream<Component> components(Container parent) {
        // Walks depth first, each component before its children; the cast holds for Swing
        // components, which all extend Container.
        return Arrays.stream(parent.getComponents()).flatMap(c -> Stream.concat(Stream.of(c), components((Container) c)));
    }

    // Types each value into the field that stands beside its label
    private void fill(String... labelsAndValues) throws Exception {
        // Runs on the event thread because it changes Swing fields; an odd number of arguments
        // throws ArrayIndexOutOfBoundsException.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < labelsAndValues.length; i += 2) {
                String label = labelsAndValues[i];
                // The label must match exactly, colon included.
                JLabel l = find(gui, JLabel.class, c -> c.getText().equals(label));
                // The field must be the very next child of the label's parent, so a label at index
                // 2 pairs with the field at index 3.
                Container panel = l.getParent();
                ((JTextField) panel.getComponent(Arrays.asList(panel.getComponents()).indexOf(l) + 1)).setText(labelsAndValues[i + 1]);
            }
        });
    }

    private AbstractButton button(String text) {
        return find(gui, AbstractButton.class, b -> b.getText().equals(text));
    }

    private void click(String text) throws Exception {
        // invokeLater keeps the test thread free when the click opens a modal dialog.
        SwingUtilities.invokeLater(button(text)::doClick);
        // Returns once the click has run, or once a modal dialog it opened is pumping events,
        // since that nested loop also runs this empty task.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private String text() {
        return find(gui, JTextArea.class, area -> true).getText();
    }

    @Test
    void startConnectsToTheDatabase() throws Exception {
        assertEquals("Connected to the database successfully.", start());
    }

    @Test
    void addBookStoresEachBookAndShowsTheLast() throws Exception {
        start();
        fill("Book Name:", "Dune", "Book Price:", "9.5", "Book ID:", "1");
        click("Add Book");
        fill("Book Name:", "Emma", "Book Price:", "4.25", "Book ID:", "2");
        click("Add Book");
        assertEquals(List.of("1|Dune|9.5", "2|Emma|4.25"), rows("id, name, price", "books ORDER BY id"));
        // The text area shows only the last book added.
        assertEquals("Book added successfully:\nName: Emma\nPrice: 4.25\nBook ID: 2", text());
    }

    @Test
    void issueBookStoresTheTypedDates() throws Exception {
        sql("INSERT INTO books VALUES (1, 'Dune', 9.5)");
        start();
        fill(DATES);
        fill("Book Name:", "Dune", "Book ID:", "1");
        click("Issue Book");
        assertEquals(List.of("Dune|1|2026-12-11|2026-12-25"), rows("book_name, book_id, issue_date, return_date", "issued_books"));
    }

    @Test
    void viewIssuedBooksListsEveryRow() throws Exception {
        sql("INSERT INTO issued_books VALUES ('Dune', 1, '2026-12-01', '2026-12-15'), ('Emma', 2, '2026-12-02', '2026-12-16')");
        start();
        click("View Issued Books");
        assertTrue(text().startsWith("Issued Books:\n"));
        assertTrue(text().contains("Book Name: Dune, Book ID: 1, Issue Date: 2026-12-01, Return Date: 2026-12-15\n"));
        assertTrue(text().contains("Book Name: Emma, Book ID: 2, Issue Date: 2026-12-02, Return Date: 2026-12-16\n"));
    }

    @Test
    @SuppressWarnings("removal")
    void exitClosesTheConnectionAndEndsWithStatusZero() throws Exception {
        start();
        AbstractButton exit = button("Exit");
        int[] status = {-1};
        // Permits every action except exit, which records the code and throws so the JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // invokeAndWait wraps the SecurityException thrown inside doClick in an
            // InvocationTargetException.
            assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(exit::doClick));
        } finally {
            // Removes the manager even on failure, so later tests and the runner can exit
            // normally.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        // Reads the private field by reflection and expects it to hold a Connection.
        Field conn = LibraryManagementGUI.class.getDeclaredField("conn");
        conn.setAccessible(true);
        assertTrue(((Connection) conn.get(gui)).isClosed());
    }

    @Test
    void emptyFieldIsRefusedByAddAndIssue() throws Exception {
        start();
        // Book ID stays empty, so Add is refused; the later fill leaves Return Date empty, so
        // Issue is refused too.
        fill("Book Name:", "Dune", "Book Price:", "9.5");
        click("Add Book");
        assertEquals("All fields must be filled out.", message());
        fill("Book ID:", "1", "Issue Date (yyyy-mm-dd):", "2026-12-11");
        click("Issue Book");
        assertEquals("All fields must be filled out.", message());
        assertEquals(List.of(), rows("id", "books"));
    }

    @Test
    void priceOrIdThatIsNotANumberIsRefused() throws Exception {
        start();
        fill("Book Name:", "Dune", "Book Price:", "cheap", "Book ID:", "1");
        click("Add Book");
        assertEquals("Invalid input! Please enter valid numbers for price and ID.", message());
        fill(DATES);
        // Book Name still holds Dune from the earlier fill, so only the ID is wrong.
        fill("Book ID:", "one");
        click("Issue Book");
        assertEquals("Invalid input! Please enter a valid number for Book ID.", message());
    }

    @Test
    void idAddedTwiceIsRefused() throws Exception {
        sql("INSERT INTO books VALUES (1, 'Dune', 9.5)");
        start();
        fill("Book Name:", "Emma", "Book Price:", "4", "Book ID:", "1");
        click("Add Book");
        // Only the prefix is checked because the rest is the error text from the database.
        assertTrue(message().startsWith("Error adding book: "));
        assertEquals(List.of("1|Dune|9.5"), rows("id, name, price", "books"));
    }

    @Test
    void issueOfAnIdNotInBooksIsRefused() throws Exception {
        start();
        fill(DATES);
        fill("Book Name:", "Dune", "Book ID:", "99");
        click("Issue Book");
        assertEquals("Book with ID 99 does not exist in the library.", message());
        assertEquals(List.of(), rows("book_id", "issued_books"));
    }

    @Test
    void startWithNoServerSaysTheError() throws Exception {
        String url = System.getProperty("db.url");
        // Nothing is expected to listen on port 1, so connecting fails; the finally restores the
        // real URL.
        System.setProperty("db.url", "jdbc:mysql://localhost:1/library");
        try {
            assertTrue(start().startsWith("Error connecting to the database: "));
        } finally {
            System.setProperty("db.url", url);
        }
    }
}
