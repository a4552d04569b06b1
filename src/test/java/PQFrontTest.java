/*
 * Runs the program end to end on a live PostgreSQL connection. A one-time login starts main,
 * answers its login dialog, and finds the main window and its five list models by model class.
 * Before each test, a fresh pqf_test schema with table t (two rows) and view v (two rows) is
 * created and selected. After each test, stray dialogs and every frame but sMain are disposed and
 * the test schemas are dropped. Tests fire actions through UI.run, answer the dialogs by title,
 * then check the models on the event thread and the server catalogs through query on the program's
 * shared connection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of PQFront against a real PostgreSQL server on localhost, logged in through the
 * program's own LOGIN INFORMATION dialog. The password comes from PQFRONT_PASSWORD.
 */
class PQFrontTest {

	/**
	 * Shared by every test and set once in login, since the main window stays open across tests.
	 */
	static JFrame sMain;
	static PQFront.SchemaModel sSchemas;
	static PQFront.TableModel sTables;
	static PQFront.TableColumnModel sTableColumns;
	static PQFront.ViewModel sViews;
	static PQFront.ViewColumnModel sViewColumns;

	@BeforeAll
	static void login() throws Exception {
		// main runs on its own thread so that the test thread is free to answer the login dialog
		// it shows.
		Thread main = new Thread(() -> PQFront.main(new String[0]));
		main.start();
		// Only the password is typed, so the other login fields keep the values the dialog shows,
		// which hostInformationShowsTheConnection expects to be localhost, 5432, postgres and
		// postgres.
		UI.answer("LOGIN INFORMATION", d -> UI.find(d, JPasswordField.class, 0)
				.setText(System.getenv("PQFRONT_PASSWORD")));
		// main builds the window on its own thread: the tests start once it has returned.
		main.join(20000);
		// frame polls up to 200 times at 50 ms, so the window has about ten seconds more to show
		// after the join.
		sMain = UI.frame("PQFront");
		// Each model is the first JTable below the main window whose model is an instance of the
		// given class.
		sSchemas = model(sMain, PQFront.SchemaModel.class);
		sTables = model(sMain, PQFront.TableModel.class);
		sTableColumns = model(sMain, PQFront.TableColumnModel.class);
		sViews = model(sMain, PQFront.ViewModel.class);
		sViewColumns = model(sMain, PQFront.ViewColumnModel.class);
	}

	@BeforeEach
	void schema() throws Exception {
		// Plain CREATE SCHEMA fails if pqf_test already exists, so each test relies on clean
		// having dropped it.
		sql("CREATE SCHEMA pqf_test");
		sql("CREATE TABLE pqf_test.t(a integer, b text)");
		sql("INSERT INTO pqf_test.t VALUES (1, 'x'), (2, 'y')");
		// The view gives columns n and twice over the two rows n = 1 and n = 2.
		sql("CREATE VIEW pqf_test.v AS SELECT n, n * 2 AS twice FROM generate_series(1, 2) n");
		// Reload is needed because the schema was made through sql, not through the model.
		// Selecting pqf_test then makes it the schema whose tables and views the other models
		// list.
		UI.run(() -> sSchemas.mActionReload.actionPerformed(null));
		select(sSchemas, "pqf_test");
	}

	@AfterEach
	void clean() throws Exception {
		// The dialogs are gathered before disposing so the last assertion can report them. That
		// assertion comes after the drop, so the schemas are dropped even when it fails.
		List<JDialog> stray = UI.dialogs();
		for (JDialog d: stray)
			UI.edt(d::dispose);
		for (Frame f: Frame.getFrames())
			if (f != sMain)
				UI.edt(f::dispose);
		// Covers every schema name a test creates. CASCADE takes their tables and views along, and
		// IF EXISTS skips names a test never made.
		sql("DROP SCHEMA IF EXISTS pqf_test, pqf_s1, pqf_s2, pqf_s3, pqf_s4 CASCADE");
		assertEquals(List.of(), stray, "a dialog was left open");
	}

	@Test
	void loginOpensMainWindowOnTheConnection() throws Exception {
		assertTrue(sMain.isShowing());
		assertEquals("postgres", PQFront.sConnection.getMetaData().getUserName());
		// rows sorts the names, so only membership is checked here, not order.
		assertTrue(rows(sSchemas).containsAll(List.of("pg_catalog", "public", "pqf_test")));
	}

	@Test
	void schemasAddRenameDropReload() throws Exception {
		// Each Add waits in an Input dialog, where run returns. answer then types the name and
		// presses OK.
		for (String name: List.of("pqf_s1", "pqf_s2")) {
			UI.run(() -> sSchemas.mActionAdd.actionPerformed(null));
			UI.answer("Input", d -> UI.find(d, JTextField.class, 0).setText(name));
		}
		assertTrue(rows(sSchemas).containsAll(List.of("pqf_s1", "pqf_s2")));
		select(sSchemas, "pqf_s2");
		// Writing the name cell of the selected row renames the schema on the server, as the
		// catalog check shows: pqf_s2 becomes pqf_s3.
		UI.run(() -> sSchemas.mTable.setValueAt("pqf_s3", sSchemas.mTable.getSelectedRow(), 0));
		assertEquals(List.of("pqf_s1", "pqf_s3", "pqf_test"), testSchemas());
		// Giving pqf_s3 a table shows that Remove drops a schema that is not empty.
		sql("CREATE TABLE pqf_s3.x(a integer)");
		select(sSchemas, "pqf_s3");
		UI.run(() -> sSchemas.mActionRemove.actionPerformed(null));
		assertEquals(List.of("pqf_s1", "pqf_test"), testSchemas());
		// pqf_s4 is made outside the model, so it appears only after Reload. The check on pqf_s3
		// shows that Reload also drops names that are gone.
		sql("CREATE SCHEMA pqf_s4");
		UI.run(() -> sSchemas.mActionReload.actionPerformed(null));
		assertTrue(rows(sSchemas).containsAll(List.of("pqf_s1", "pqf_s4")));
		assertFalse(rows(sSchemas).contains("pqf_s3"));
	}

	@Test
	void tablesAddRenameDropReload() throws Exception {
		UI.run(() -> sTables.mActionAdd.actionPerformed(null));
		UI.answer("Input", d -> UI.find(d, JTextField.class, 0).setText("t2"));
		assertEquals(List.of("t", "t2"), rows(sTables));
		select(sTables, "t2");
		// t2 was created with no columns, so selecting it lists none.
		assertEquals(List.of(), rows(sTableColumns));
		UI.run(() -> sTables.mTable.setValueAt("t3", sTables.mTable.getSelectedRow(), 0));
		assertEquals(List.of("t", "t3"), tables());
		select(sTables, "t3");
		UI.run(() -> sTables.mActionRemove.actionPerformed(null));
		assertEquals(List.of("t"), tables());
		sql("CREATE TABLE pqf_test.t4()");
		UI.run(() -> sTables.mActionReload.actionPerformed(null));
		assertEquals(List.of("t", "t4"), rows(sTables));
	}

	@Test
	void tableColumnsListAddRenameOpenDrop() throws Exception {
		select(sTables, "t");
		assertEquals(List.of("a", "b"), rows(sTableColumns));
		// Column 1 holds the server's type name, int4 for integer.
		assertEquals("int4", at(sTableColumns, 0, 1));
		assertEquals("text", at(sTableColumns, 1, 1));
		UI.run(() -> sTableColumns.mActionAdd.actionPerformed(null));
		UI.answer("New Column", d -> {
			UI.find(d, JTextField.class, 0).setText("c");
			// Choosing numeric(8,2) fills columns 2 and 3 of the new row with precision 8 and
			// scale 2.
			UI.find(d, JComboBox.class, 0).setSelectedItem("numeric(8,2)");
		});
		assertEquals(List.of("a", "b", "c"), rows(sTableColumns));
		assertEquals(8, at(sTableColumns, 2, 2));
		assertEquals(2, at(sTableColumns, 2, 3));
		UI.run(() -> sTableColumns.mTable.setValueAt("d", 2, 0));
		assertEquals(List.of("a", "b", "d"), columns("t"));

		// The limit text is appended as it stands after the query that Open builds.
		sTableColumns.mLimitField.setText("LIMIT 1");
		// With a and d selected, Open names just those columns, giving SELECT a, d FROM pqf_test.t
		// LIMIT 1: one row of two columns.
		select(sTableColumns, "a", "d");
		UI.run(() -> sTableColumns.mActionOpen.actionPerformed(null));
		JFrame result = UI.frame("SQL Result");
		assertEquals("SELECT a, d FROM pqf_test.t LIMIT 1", UI.find(result, JTextField.class, 0).getText());
		TableModel rows = UI.find(result, JTable.class, 0).getModel();
		assertEquals(1, count(rows));
		assertEquals(2, UI.get(rows::getColumnCount));

		// Remove with two selected columns drops both, leaving only a on the server and in the
		// list.
		select(sTableColumns, "b", "d");
		UI.run(() -> sTableColumns.mActionRemove.actionPerformed(null));
		assertEquals(List.of("a"), columns("t"));
		assertEquals(List.of("a"), rows(sTableColumns));
		sTableColumns.mLimitField.setText("LIMIT 1000");
		// With no column selected, Open builds SELECT *, and LIMIT 1000 returns both rows of t.
		select(sTableColumns);
		UI.run(() -> sTableColumns.mActionOpen.actionPerformed(null));
		result = UI.frame("SQL Result");
		assertEquals("SELECT * FROM pqf_test.t LIMIT 1000", UI.find(result, JTextField.class, 0).getText());
		assertEquals(2, count(UI.find(result, JTable.class, 0).getModel()));
	}

	@Test
	void viewsAddEditRenameDropReload() throws Exception {
		assertEquals(List.of("v"), rows(sViews));
		// Column 1 of the views model holds the view's definition text as the server returns it.
		assertTrue(at(sViews, 0, 1).toString().contains("generate_series"));
		UI.run(() -> sViews.mActionAdd.actionPerformed(null));
		UI.answer("View Editor", d -> {
			UI.find(d, JTextField.class, 0).setText("v2");
			UI.find(d, JTextArea.class, 0).setText("SELECT a FROM pqf_test.t");
		});
		assertEquals(List.of("v", "v2"), rows(sViews));
		assertEquals(List.of("a"), columns("v2"));
		select(sViews, "v2");
		UI.run(() -> sViews.mActionEdit.actionPerformed(null));
		// Edit fills the editor with the view's current definition before it is answered.
		JTextArea definition = UI.find(UI.dialog("View Editor"), JTextArea.class, 0);
		assertTrue(UI.get(definition::getText).contains("FROM pqf_test.t"));
		UI.answer("View Editor", d -> UI.find(d, JTextArea.class, 0).setText("SELECT a, b FROM pqf_test.t"));
		assertEquals(List.of("a", "b"), columns("v2"));
		// A definition that the server rejects leaves the view as it was.
		select(sViews, "v2");
		UI.run(() -> sViews.mActionEdit.actionPerformed(null));
		UI.answer("View Editor", d -> UI.find(d, JTextArea.class, 0).setText("SELECT missing FROM pqf_test.t"));
		// The error message carries the server's text, which names the unknown column.
		assertTrue(UI.message("Error").toString().contains("missing"));
		assertEquals(List.of("a", "b"), columns("v2"));
		// The failed edit leaves the shared connection in autocommit mode, which the sql and query
		// helpers rely on.
		assertTrue(PQFront.sConnection.getAutoCommit());
		select(sViews, "v2");
		UI.run(() -> sViews.mTable.setValueAt("v3", sViews.mTable.getSelectedRow(), 0));
		assertEquals(List.of("v", "v3"), views());
		select(sViews, "v3");
		UI.run(() -> sViews.mActionRemove.actionPerformed(null));
		assertEquals(List.of("v"), views());
		sql("CREATE VIEW pqf_test.v4 AS SELECT 1 AS one");
		UI.run(() -> sViews.mActionReload.actionPerformed(null));
		assertEquals(List.of("v", "v4"), rows(sViews));
	}

	@Test
	void viewColumnsListOpenReload() throws Exception {
		select(sViews, "v");
		assertEquals(List.of("n", "twice"), rows(sViewColumns));
		// The view columns' limit field is never set in this test, so the query ends with LIMIT
		// 1000.
		UI.run(() -> sViewColumns.mActionOpen.actionPerformed(null));
		JFrame result = UI.frame("SQL Result");
		assertEquals("SELECT * FROM pqf_test.v LIMIT 1000", UI.find(result, JTextField.class, 0).getText());
		assertEquals(2, count(UI.find(result, JTable.class, 0).getModel()));
		// Replacing the view adds thrice. After Reload, the sorted rows put thrice before twice.
		sql("CREATE OR REPLACE VIEW pqf_test.v AS SELECT n, n * 2 AS twice, n * 3 AS thrice FROM generate_series(1, 2) n");
		UI.run(() -> sViewColumns.mActionReload.actionPerformed(null));
		assertEquals(List.of("n", "thrice", "twice"), rows(sViewColumns));
	}

	@Test
	void tableEditorEditsDeletesInsertsReloads() throws Exception {
		// LIMIT 1 loads one of the two rows of t.
		PQFront.TableEditor.EditorModel editor = openEditor("LIMIT 1");
		assertEquals(1, count(editor));
		// A limit that the server rejects shows its error and leaves both tables empty.
		UI.edt(() -> PQFront.sTableEditor.mLimitField.setText("LIMIT x"));
		UI.run(() -> editor.mActionReload.actionPerformed(null));
		// The server's error quotes the token it rejected, "x".
		assertTrue(UI.message("Error").toString().contains("\"x\""));
		assertEquals(List.of(), UI.dialogs());
		assertEquals(0, count(editor));
		assertEquals(0, count(newRecord().getModel()));
		UI.edt(() -> PQFront.sTableEditor.mLimitField.setText("LIMIT 1000"));
		UI.run(() -> editor.mActionReload.actionPerformed(null));
		assertEquals(2, count(editor));

		// Rows are found by their value in column 0, a, rather than by position, since the
		// editor's row order is not fixed here.
		int edited = row(editor, "2");
		// Column 1 is b, so the server row a = 2 becomes "2 z".
		UI.run(() -> editor.mTable.setValueAt("z", edited, 1));
		assertEquals(List.of("1 x", "2 z"), tRows());
		int deleted = row(editor, "2");
		UI.run(() -> editor.mTable.setRowSelectionInterval(deleted, deleted));
		UI.run(() -> editor.mActionRemove.actionPerformed(null));
		assertEquals(List.of("1 x"), tRows());

		// In the New Record table, row r column 1 holds the value for the r-th column of t: row 0
		// for a, row 1 for b.
		JTable record = newRecord();
		UI.run(() -> {
			record.setValueAt("3", 0, 1);
			record.setValueAt("w", 1, 1);
		});
		UI.run(() -> newRecordAdd(record).doClick());
		assertEquals(List.of("1 x", "3 w"), tRows());
		// After the insert the editor holds two rows again: 1 x and 3 w.
		assertEquals(2, count(editor));
		JFrame frame = UI.frame("Table Editor");
		// Item 1 of the first menu closes the window; once disposed it is no longer displayable.
		UI.run(() -> frame.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertFalse(frame.isDisplayable());
	}

	@Test
	void directSqlShowsRowsAndReloadsChangedQuery() {
		JFrame result = directSql("SELECT a, b FROM pqf_test.t ORDER BY a");
		PQFront.SQLModel rows = (PQFront.SQLModel) UI.find(result, JTable.class, 0).getModel();
		assertEquals(2, count(rows));
		assertEquals("y", at(rows, 1, 1));
		// Reload reruns whatever text the result window's field now holds, not the query it was
		// opened with.
		UI.edt(() -> UI.find(result, JTextField.class, 0).setText("SELECT b FROM pqf_test.t WHERE a = 2"));
		UI.run(() -> rows.mActionReload.actionPerformed(null));
		assertEquals(1, count(rows));
		assertEquals("y", at(rows, 0, 0));
	}

	@Test
	void hostInformationShowsTheConnection() {
		// Labels come in component-tree order. The host section starts at Host:, and its eight
		// labels alternate captions and values.
		List<String> labels = new ArrayList<>();
		for (JLabel l: UI.all(sMain, JLabel.class, new ArrayList<>()))
			labels.add(l.getText());
		int i = labels.indexOf("Host:");
		assertEquals(
			List.of("Host:", "localhost", "Port:", "5432", "Database:", "postgres", "Login:", "postgres"),
			labels.subList(i, i + 8));
	}

	@Test
	void fileMenuNewAndClose() {
		// Item 0 of the File menu opens a second PQFront window, whose schema list fills on its
		// own.
		UI.run(() -> sMain.getJMenuBar().getMenu(0).getItem(0).doClick());
		JFrame second = UI.frame("PQFront");
		// frame keeps the last match among the showing frames, so this checks that the match is a
		// new window and not sMain.
		assertTrue(second != sMain);
		assertTrue(count(model(second, PQFront.SchemaModel.class)) > 0);
		UI.run(() -> second.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertFalse(second.isDisplayable());
		assertTrue(sMain.isShowing());

		// SQLResultFrame is called directly to open a result window without the Direct SQL panel.
		UI.run(() -> PQFront.SQLResultFrame("SELECT 1").setVisible(true));
		JFrame result = UI.frame("SQL Result");
		UI.run(() -> result.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertFalse(result.isDisplayable());
	}

	@Test
	void addWithoutSelectedSchemaWarns() {
		// With no schema selected, Add on tables and on views each shows a Warning instead of an
		// Input dialog.
		select(sSchemas);
		UI.run(() -> sTables.mActionAdd.actionPerformed(null));
		assertEquals("No selected schema", UI.message("Warning"));
		UI.run(() -> sViews.mActionAdd.actionPerformed(null));
		assertEquals("No selected schema", UI.message("Warning"));
	}

	@Test
	void actionsWithoutOneSelectedRowDoNothing() throws Exception {
		sql("CREATE SCHEMA pqf_s1");
		sql("CREATE VIEW pqf_test.w AS SELECT 1 AS one");
		UI.run(() -> sSchemas.mActionReload.actionPerformed(null));
		// Remove with two schemas selected drops neither.
		select(sSchemas, "pqf_test", "pqf_s1");
		UI.run(() -> sSchemas.mActionRemove.actionPerformed(null));
		assertEquals(List.of("pqf_s1", "pqf_test"), testSchemas());

		select(sSchemas, "pqf_test");
		// Edit and Remove act on exactly one selected row: with none for tables and two for views,
		// they open nothing and change nothing.
		select(sTables);
		UI.run(() -> sTables.mActionEdit.actionPerformed(null));
		UI.run(() -> sTables.mActionRemove.actionPerformed(null));
		select(sViews, "v", "w");
		UI.run(() -> sViews.mActionEdit.actionPerformed(null));
		UI.run(() -> sViews.mActionRemove.actionPerformed(null));
		assertEquals(List.of(), UI.dialogs());
		assertEquals(List.of("v", "w"), views());
		assertEquals(List.of("t"), tables());
		for (Frame f: Frame.getFrames())
			assertFalse(f.isShowing() && "Table Editor".equals(f.getTitle()));
	}

	@Test
	void newRecordInsertsOnlyFilledValues() throws Exception {
		openEditor("LIMIT 1000");
		JTable record = newRecord();
		// Adding an empty record inserts nothing, so t keeps its two rows.
		UI.run(() -> newRecordAdd(record).doClick());
		assertEquals(List.of("2"), query("SELECT count(*) FROM pqf_test.t"));
		// With only b filled, a is inserted as NULL. The record's cells are cleared after the
		// insert, so b then reads null.
		UI.run(() -> record.setValueAt("v", 1, 1));
		assertEquals("v", at(record.getModel(), 1, 1));
		UI.run(() -> newRecordAdd(record).doClick());
		assertEquals(List.of("null v"), query("SELECT coalesce(a::text, 'null') || ' ' || b FROM pqf_test.t WHERE b = 'v'"));
		assertNull(at(record.getModel(), 1, 1));
	}

	@Test
	void editingCellToItsValueRunsNoRename() throws Exception {
		select(sTables, "t");
		select(sViews, "v");
		// Each name cell gets back the name it already holds; the check is that no dialog opened.
		UI.run(() -> sSchemas.mTable.setValueAt("pqf_test", sSchemas.mTable.getSelectedRow(), 0));
		UI.run(() -> sTables.mTable.setValueAt("t", 0, 0));
		UI.run(() -> sTableColumns.mTable.setValueAt("a", 0, 0));
		UI.run(() -> sViews.mTable.setValueAt("v", 0, 0));
		assertEquals(List.of(), UI.dialogs());
	}

	@Test
	void failingQueryShowsErrorAndLeavesModelEmpty() {
		JFrame result = directSql("SELECT a FROM pqf_test.t");
		PQFront.SQLModel rows = (PQFront.SQLModel) UI.find(result, JTable.class, 0).getModel();
		assertEquals(2, count(rows));
		UI.edt(() -> UI.find(result, JTextField.class, 0).setText("SELECT * FROM pqf_test.missing"));
		UI.run(() -> rows.mActionReload.actionPerformed(null));
		assertTrue(UI.message("Error").toString().contains("pqf_test.missing"));
		// After the failed query the model holds no rows and no columns.
		assertEquals(0, count(rows));
		assertEquals(0, UI.get(rows::getColumnCount));
	}

	/** Runs sql from the Direct SQL panel and gives the SQL Result window it opens. */
	static JFrame directSql(String sql) {
		// The first JTextArea of the main window is the Direct SQL area, and its run button is the
		// last button in its enclosing Box.
		JTextArea area = UI.find(sMain, JTextArea.class, 0);
		UI.edt(() -> area.setText(sql));
		UI.run(() -> lastButton(box(area)).doClick());
		return UI.frame("SQL Result");
	}

	static PQFront.TableEditor.EditorModel openEditor(String limit) {
		// The model is read from the static PQFront.sTableEditor only after the Table Editor frame
		// shows.
		select(sTables, "t");
		sTables.mLimitField.setText(limit);
		UI.run(() -> sTables.mActionEdit.actionPerformed(null));
		UI.frame("Table Editor");
		return PQFront.sTableEditor.mModel;
	}

	/** The New Record table of the Table Editor, and its add button. */
	static JTable newRecord() {
		// Index 1 skips the editor's own row table, which comes first in the component tree.
		return UI.find(PQFront.sTableEditor, JTable.class, 1);
	}

	static JButton newRecordAdd(JTable record) {
		return lastButton(box(record));
	}

	/** The last button below c, past the arrow buttons of its scroll bars. */
	static JButton lastButton(Container c) {
		List<JButton> l = UI.all(c, JButton.class, new ArrayList<>());
		return l.get(l.size() - 1);
	}

	/**
	 * The nearest Box ancestor of c, or null if there is none; a null passes the cast unchanged.
	 */
	static Container box(java.awt.Component c) {
		return (Container) SwingUtilities.getAncestorOfClass(Box.class, c);
	}

	static Object at(TableModel m, int row, int column) {
		return UI.get(() -> m.getValueAt(row, column));
	}

	static int count(TableModel m) {
		return UI.get(m::getRowCount);
	}

	/**
	 * Compares as text, so a null cell matches "null". Throws AssertionError when no row matches.
	 */
	static int row(TableModel m, String first) {
		return UI.get(() -> {
			for (int r = 0; r < m.getRowCount(); r++)
				if (first.equals(String.valueOf(m.getValueAt(r, 0))))
					return r;
			throw new AssertionError("no row " + first);
		});
	}

	static <M> M model(Container c, Class<M> k) {
		for (JTable t: UI.all(c, JTable.class, new ArrayList<>()))
			if (k.isInstance(t.getModel()))
				return k.cast(t.getModel());
		throw new AssertionError("no " + k);
	}

	/** Selects the rows whose first column is one of names, as a click and ctrl-clicks would. */
	static void select(PQFront.SQLModel m, String... names) {
		// Clearing first means that select with no names leaves nothing selected. Each match is
		// added as its own one-row interval, so rows that are not adjacent can be selected
		// together.
		UI.run(() -> {
			m.mTable.clearSelection();
			for (int r = 0; r < m.getRowCount(); r++)
				if (List.of(names).contains(String.valueOf(m.getValueAt(r, 0))))
					m.mTable.addRowSelectionInterval(r, r);
		});
	}

	/** The first column of the model's rows, sorted. */
	static List<String> rows(TableModel m) {
		return UI.get(() -> {
			List<String> l = new ArrayList<>();
			for (int r = 0; r < m.getRowCount(); r++)
				l.add(String.valueOf(m.getValueAt(r, 0)));
			// A null comparator sorts in natural order, so results compare with sorted lists
			// whatever order the model uses.
			l.sort(null);
			return l;
		});
	}

	static List<String> testSchemas() throws Exception {
		// In LIKE, _ matches any one character, so this matches every name of pqf, one character,
		// then anything.
		return query("SELECT nspname FROM pg_namespace WHERE nspname LIKE 'pqf_%' ORDER BY 1");
	}

	static List<String> tables() throws Exception {
		return query("SELECT tablename FROM pg_tables WHERE schemaname = 'pqf_test' ORDER BY 1");
	}

	/** The rows of pqf_test.t as "a b". */
	static List<String> tRows() throws Exception {
		return query("SELECT a || ' ' || b FROM pqf_test.t ORDER BY a");
	}

	static List<String> views() throws Exception {
		return query("SELECT viewname FROM pg_views WHERE schemaname = 'pqf_test' ORDER BY 1");
	}

	static List<String> columns(String relation) throws Exception {
		return query("SELECT column_name FROM information_schema.columns"
				+ " WHERE table_schema = 'pqf_test' AND table_name = ? ORDER BY ordinal_position", relation);
	}

	/**
	 * values are bound as parameters 1 to n in order, and only the first column of each row is
	 * kept, as a string.
	 */
	static List<String> query(String sql, Object... values) throws Exception {
		List<String> l = new ArrayList<>();
		PreparedStatement ps = PQFront.sConnection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			l.add(rs.getString(1));
		return l;
	}

	static void sql(String sql) throws Exception {
		// Runs on the program's shared connection, so its changes are what the models see on their
		// next reload.
		PQFront.sConnection.createStatement().executeUpdate(sql);
	}
}
