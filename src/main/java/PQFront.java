/*
 * A Swing desktop front end for browsing and changing a PostgreSQL database over JDBC. Main asks
 * for login details, opens one shared static connection and shows a main frame with panes for
 * schemas, the tables and views of the selected schema, the columns of the selected table or view,
 * and a direct-SQL panel. Each pane is a table model derived from SQLModel, which runs its SQL()
 * into a scrollable result set held in m and answers the JTable from it. Selection listeners chain
 * the panes, so picking a schema reloads the table and view lists, and picking one of those
 * reloads its column pane. Cell edits and toolbar actions send DDL or DML on the shared connection
 * and then call Load to refresh; SilentException marks a missing selection and is swallowed, while
 * other exceptions become error dialogs.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PQFront {

	/**
	 * Returns the first-column value of the single selected row. Zero or several selected rows
	 * throw SilentException, so a caller that builds a name from the selection stops quietly
	 * instead of acting on a guess. For example, two selected rows give a length of 2 and the
	 * exception.
	 */
	static String SelectedName(JTable table) throws SilentException {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length != 1)
			throw new SilentException();
		return (String) table.getValueAt(
				selectedRows[0],
				0
			);
	}
	
	/**
	 * The button takes its icon, text and enabled state from the action.
	 */
	static JButton SquareButton(Action action) {
		return new JButton(action);
	}
	
	/**
	 * With null selection values the dialog shows a text field. The typed text is returned, or
	 * null when the user cancels.
	 */
	static String StringInput(Component parent, Object message){
		return (String)JOptionPane.showInputDialog(
			parent,
			message,
			"Input", 
			JOptionPane.QUESTION_MESSAGE,
			sQuestionIcon,
			null, 
			null
		);
	}

	/**
	 * Returns true only for the OK button. Cancel or closing the dialog gives false, and callers
	 * use this as the gate before running any statement.
	 */
	static boolean InputDialog(Component parent, Object message, String title) {
		return JOptionPane.showConfirmDialog(
			parent,
			message,
			title,
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			sQuestionIcon
		) == JOptionPane.OK_OPTION;
	}
	
	static void WarningDialog(Component parent, Object message) {
		JOptionPane.showMessageDialog(
			parent,
			message,
			"Warning", 
			JOptionPane.WARNING_MESSAGE,
			sWarningIcon
		);
	}
	
	static void ErrorDialog(Component parent, Object message) {
		JOptionPane.showMessageDialog(
			parent,
			message,
			"Error", 
			JOptionPane.ERROR_MESSAGE,
			sErrorIcon
		);
	}

	/**
	 * Thrown to abandon an action or a model query without telling the user. Every catch of it in
	 * this class swallows it and falls back to a default such as an empty model, zero rows or
	 * doing nothing.
	 */
	static class SilentException extends Exception {
	}

	/**
	 * Subclasses put their work in AP. actionPerformed stores the event in mE and then calls AP.
	 * Any exception other than SilentException is printed and shown as an error dialog over
	 * mParent, so actions can simply throw.
	 */
	abstract static class TheAction extends AbstractAction {

		abstract void AP() throws Exception;
		/**
		 * The empty name makes buttons built from this action show only the icon.
		 */
		TheAction(Icon icon, Component parent) {
			super("", icon);
			mParent = parent;
		}
		TheAction(String name, Component parent) {
			super(name);
			mParent = parent;
		}
		public void actionPerformed(ActionEvent e) {
			try {
				mE = e;
				AP();
			} catch(SilentException __) {
			} catch(Exception ex){
				ex.printStackTrace();
				ErrorDialog(mParent, ex); 
			}
		}
		ActionEvent mE;
		Component mParent;
	}

	/**
	 * Choices for the editable type box in the new-column dialog. The selected or typed text goes
	 * straight into the ADD COLUMN statement.
	 */
	static Object[] sPGTypes = {
		"bigint",
		"bigserial",
		"bit",
		"bit varying(8)",
		"boolean",
		"box",
		"bytea",
		"character(256)",
		"character varying(256)",
		"cidr",
		"circle",
		"date",
		"double precision",
		"inet",
		"integer",
		"interval(4)",
		"line",
		"lseg",
		"macaddr",
		"money",
		"numeric(8,2)",
		"oid",
		"path",
		"point",
		"polygon",
		"real",
		"smallint",
		"serial",
		"text",
		"time without time zone",
		"time with time zone",
		"timestamp without time zone",
		"timestamp with time zone",
	};
	
	/**
	 * The one connection used by every model and action. Main opens it before any frame exists,
	 * and statements run in auto-commit mode except inside EditViewDialog.
	 */
	static Connection sConnection;
	/**
	 * These fields keep their text after login. ETCPanel copies it into its host information
	 * labels.
	 */
	static JTextField 
		sHostNameField = new JTextField( "localhost" ),
		sPortField = new JTextField( "5432" ),
		sDatabaseField = new JTextField( "postgres" ),
		sLoginField = new JTextField( "postgres" );
		static JPasswordField sPasswordField = new JPasswordField();

		/**
		 * Looks the image up by name among the system class loader's resources.
		 */
		static Icon IconResource(String name) {
			return new ImageIcon(
				ClassLoader
					.getSystemClassLoader()
					.getResource(name)
			);
		}

		/**
		 * Static fields are initialised in textual order, so these icons are ready before
		 * sViewEditor and sTableEditor further down, whose actions and dialogs use them.
		 */
		static Icon
			sInformationIcon = IconResource("Information.png"),
			sWarningIcon = IconResource("Warning.png"),
			sQuestionIcon = IconResource("Question.png"),
			sErrorIcon = IconResource("Error.png"),
			sOpenIcon = IconResource("open.png"),
			sEditIcon = IconResource("edit.png"),
			sAddIcon = IconResource("add.png"),
			sRemoveIcon = IconResource("remove.png"),
			sReloadIcon = IconResource("reload.png"),
			sDatabaseAddIcon = IconResource("database_add.png");
		
	/**
	 * One shared panel serves both adding and editing views. After a successful statement, every
	 * listener in mActionListeners is called with a null event; ViewModel registers its reload
	 * action here so the view list refreshes.
	 */
	static class ViewEditor extends JPanel {
		Vector<ActionListener> mActionListeners = new Vector<ActionListener>();
		/**
		 * Holds the "schema." prefix when a view is added. It is empty while editing, because the
		 * editable field then already carries the qualified name.
		 */
		JLabel mStaticNameC = new JLabel("");
		JTextField mEditableNameC = new JTextField("");
		JTextArea mDefinitionC = new JTextArea("");
		ViewEditor() {
			setPreferredSize(new Dimension(512, 256));
			setLayout(new BorderLayout());
			{
				Box b = new Box(BoxLayout.X_AXIS);
				{
					b.add(new JLabel(" CREATE VIEW "));
					b.add(mStaticNameC);
					b.add(mEditableNameC);
					b.add(new JLabel(" AS "));
					add(BorderLayout.NORTH, b);
				}
			}
			add(new JScrollPane(mDefinitionC));
			{
				// This bottom box holds only glue and no controls.
				Box b = new Box(BoxLayout.X_AXIS);
				{
					b.add(Box.createGlue());
					b.add(Box.createGlue());
				}
				add(BorderLayout.SOUTH, b);
			}
		}
		/**
		 * The editor is one shared panel, so every field is reset before it is shown. The name
		 * field is locked, which means the drop-then-create sequence recreates the view under its
		 * old name. Both run in one transaction, so a rejected definition keeps the old view.
		 */
		void EditViewDialog(Component parent, String name, String definition) 
		throws SQLException{
			// The prefix is cleared because name already comes from TVName as "schema.view".
			mStaticNameC.setText("");
			mEditableNameC.setText(name);
			mEditableNameC.setEditable(false);
			mEditableNameC.setEnabled(false);
			mDefinitionC.setText(definition);
			// The panel is shown as the dialog's message inside a scroll pane. Cancel leaves the
			// database untouched.
			if (InputDialog(parent, new JScrollPane(this), "View Editor")){
				sConnection.setAutoCommit(false);
				try {
					sConnection.createStatement().executeUpdate(
							"DROP VIEW "
							+ name
					);
					sConnection.createStatement().executeUpdate(
							"CREATE VIEW "
							+ mEditableNameC.getText()
							+ " AS "
							+ mDefinitionC.getText()
					);
					sConnection.commit();
				} catch(SQLException e) {
					// The view is restored and the error is rethrown, so TheAction shows it. The
					// listener loop below is skipped.
					sConnection.rollback();
					throw e;
				} finally {
					// Every other statement in this class relies on auto-commit, because none of
					// them commits itself.
					sConnection.setAutoCommit(true);
				}
				// The null event is only stored by TheAction before its AP reloads.
				for (ActionListener al:mActionListeners)
					al.actionPerformed(null);
			}
		}
		/**
		 * The statement joins the prefix label and the typed name. For example, schema "public"
		 * and name "v1" give "CREATE VIEW public.v1 AS ...". It runs in auto-commit mode, and a
		 * failure propagates before any listener is called.
		 */
		void AddViewDialog(Component component, String schemaName) throws SQLException {
			mStaticNameC.setText(schemaName+".");
			mEditableNameC.setText("NEW_VIEW");
			mEditableNameC.setEditable(true);
			mEditableNameC.setEnabled(true);
			mDefinitionC.setText("SELECT * FROM ...");
			if (InputDialog(component, new JScrollPane(this), "View Editor")){
				sConnection.createStatement().executeUpdate(
						"CREATE VIEW "
						+ mStaticNameC.getText()
						+ mEditableNameC.getText()
						+ " AS "
						+ mDefinitionC.getText()
				);
				for (ActionListener al:mActionListeners)
					al.actionPerformed(null);
			}
		}
	}
	static ViewEditor sViewEditor = new ViewEditor();

	/**
	 * Shows the rows of one table with the ctid hidden. It lets cells be edited and rows deleted,
	 * and offers a "New Record" side panel for inserts. mName must be set before mModel.Load,
	 * because the SQL reads it.
	 */
	static class TableEditor extends JPanel {
		String mName;
		EditorModel mModel;
		/**
		 * Its text is appended as-is after the table name, so clearing it removes the row limit.
		 */
		JTextField mLimitField = new JTextField("LIMIT 1000");
		Vector<ActionListener> mActionListeners = new Vector<ActionListener>();

		TableEditor() {
			setLayout(new BorderLayout());
			add(BorderLayout.NORTH, mLimitField);
			// The SQLModel constructor installs the model on this new JTable.
			mModel = new EditorModel(new JTable());
			add(LayoutedComponent("Table", mModel));
			add(BorderLayout.EAST, mModel.AddPanel());
		}

		class EditorModel extends CTIDModel {

			/**
			 * For example, mName "public.t" with the default limit gives "SELECT ctid, * FROM
			 * public.t LIMIT 1000". ctid is selected first so that CTIDModel's column offsets skip
			 * it.
			 */
			String SQL() {
				return
						"SELECT ctid, * FROM "
						+ mName
						+ " "
						+ mLimitField.getText()
						;
			}
			String TableName() {return mName;}

			EditorModel(JTable table) {
				super(table);
			}

			/**
			 * One slot per visible column holds the values typed in the New Record panel. A null
			 * slot means that column is left out of the INSERT.
			 */
			Object[] mBuffer; 
			
			/**
			 * After each reload the buffer is rebuilt empty and sized to the new column count. It
			 * has length 0 when the query failed, and the old buffer stays if reading the metadata
			 * fails.
			 */
			void Load(){
				super.Load();
				try {
					// For example, result columns ctid, id and name give 3 - 1 = 2 slots.
					mBuffer = new Object[m == null ? 0 : m.getMetaData().getColumnCount()-1];
				} catch(SQLException e) {
				}
			}
			/**
			 * Deletes each selected row by its ctid. The table's 0-based row index becomes the
			 * cursor's 1-based position, and column 1 is the ctid. m is reloaded only after the
			 * loop, so every ctid is read from the same result set.
			 */
			Action mActionRemove = new TheAction(sRemoveIcon, mTable){
				void AP() throws Exception {
					for(int row: mTable.getSelectedRows()) {
						m.absolute(row+1);
						PreparedStatement ps = sConnection.prepareStatement(
								"DELETE FROM "
								+ mName
								+ " WHERE CTID=?"
						);
						// The ctid is bound in its text form with Types.OTHER rather than as a
						// typed Java value, so the server converts it for the comparison.
						ps.setObject(1, String.valueOf(m.getObject(1)), Types.OTHER);
						ps.executeUpdate();
					}
					Load();
				}
			};

			/**
			 * There is no add button here, because new rows go through AddPanel.
			 */
			Box ToolBox() {
				return
					new Box(BoxLayout.X_AXIS) {{
						add(SquareButton(mActionRemove));
						add(SquareButton(mActionReload));
					}};
			}

			/**
			 * A KEY/VALUE table over mBuffer. Row i describes result column i+2, the columns after
			 * ctid, and its value cell edits mBuffer[i] without touching the database until the
			 * add button is pressed.
			 */
			Component AddPanel() {
				JTable wTable = new JTable(new AbstractTableModel(){
					public int getColumnCount(){ return 2; }
					public int getRowCount() {
						try {
							// Column count minus the ctid column, or none when the query failed.
							// This must match the length of mBuffer.
							return m == null ? 0 : m.getMetaData().getColumnCount() - 1;
						} catch(SQLException e) {
							ErrorDialog(mTable, e); 
							return 0;
						}
					}
					// Only the VALUE column can be edited; the column names are fixed by the
					// result set.
					public boolean isCellEditable(int row, int column) {
						switch(column) {
							case 1: return true;
							default: return false;
						}
					}
					public String getColumnName(int column) {
						switch(column) {
							case 0: return "KEY";
							case 1: return "VALUE";
							case 2: return "CLASS";
							default: throw new RuntimeException();
						}
					}
					public Object getValueAt(int row, int column) {
						try {
							switch(column) {
								// row+2 skips the ctid. Row 0 maps to JDBC column 2, the first
								// real column.
								case 0: return m.getMetaData().getColumnName(row+2);
								case 1: return mBuffer[row];
								case 2: return m.getMetaData().getColumnClassName(row+2);
								default: throw new RuntimeException();
							}
						} catch(SQLException e) {
							ErrorDialog(mTable, e); 
							return null;
						}
					}
					public void setValueAt(Object o, int row, int column) {
						switch(column) {
							case 0: throw new RuntimeException();
							case 1: mBuffer[row] = o; return;
							default: throw new RuntimeException();
						}
					}
				});

				return new Box(BoxLayout.Y_AXIS){{
					setBorder(BorderFactory.createTitledBorder("New Record"));
					add(new JScrollPane(wTable));
					// Inserts only the filled slots. For example, a buffer of [5, null, "x"] over
					// columns id, note and name builds "INSERT INTO t( id, name ) VALUES( ?, ? )"
					// and binds "5" and "x". An all-null buffer inserts nothing.
					add(SquareButton(new TheAction(sAddIcon, wTable){
						void AP() throws SQLException {
							int cnt = 0;
							for(int i = 0; i < mBuffer.length; i++) {
								if (mBuffer[i] != null)
									cnt ++;
							}
							if (cnt > 0) {
								String s = "";
								String v = "";
								boolean first = true;
								for(int i = 0; i < mBuffer.length; i++) {
									if (mBuffer[i] != null) {
										// first keeps a leading comma out of both lists.
										if (first) {
											s = m.getMetaData().getColumnName(i+2);
											v = "?";
											first = false;
										} else {
											s += ", "+m.getMetaData().getColumnName(i+2);
											v += ", ?";
										}
									}
								}
								PreparedStatement ps = sConnection
									.prepareStatement(
										"INSERT INTO "+mName+"( "+s+" ) VALUES( "+v+" )"
									);
								// index counts only non-null slots, so each bound value lines up
								// with the placeholder built for it in the loop above.
								int index = 1;
								for(int i = 0; i < mBuffer.length; i++) {
									if (mBuffer[i] != null)
										ps.setObject(index++, String.valueOf(mBuffer[i]), Types.OTHER);
								}
								ps.executeUpdate();
								// Reloading rebuilds mBuffer as all nulls, which clears the form
								// after a successful insert. A failed insert throws first, so the
								// entered values stay.
								Load();
							}
						}
					}));
				}};
			}
		}
		/**
		 * The name and limit are set before Load because SQL() reads both. Adding the shared panel
		 * to a new frame removes it from any earlier frame, so only the latest Table Editor window
		 * shows it.
		 */
		void EditTableDialog(Component component, String name, String limit) {
			mName = name;
			mLimitField.setText(limit);
			mModel.Load();
			new JFrame("Table Editor"){{
				add(TableEditor.this);
				setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				setJMenuBar(MenuBar(this));
				pack();
			}}.setVisible(true);
		}
	}
	static TableEditor sTableEditor = new TableEditor();
	
	/**
	 * Opens a frame that runs the given SQL in a RowModel. SQL() reads the text field on every
	 * Load, so editing the field and pressing reload runs the new text.
	 */
	static JFrame SQLResultFrame(final String pSQL) {
		return new JFrame("SQL Result"){{
			final JTextField wSQLTextField = 
				new JTextField(pSQL){{
						// Capping the maximum height at the preferred height stops the vertical
						// BoxLayout from stretching the field.
						setMaximumSize(new Dimension(
							getMaximumSize().width,
							getPreferredSize().height
						));
					}
				};

			getContentPane().setLayout(
				new BoxLayout(
					getContentPane(),
					BoxLayout.Y_AXIS
				)
			);
			JTable table = new JTable();
			RowModel wModel = new RowModel(table){
				String SQL() { return wSQLTextField.getText(); } 
			};
			add(new Box(BoxLayout.X_AXIS){{
				add(wSQLTextField);
				add(wModel.ToolBox());
			}});
			add(new JScrollPane(table));
			// A failing query shows an error dialog and leaves the table empty, but the frame is
			// still built.
			wModel.Load();
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setJMenuBar(MenuBar(this));
			pack();
		}};
	}

	/**
	 * Base table model. Load stores the query result in m, and each public JTable method checks m
	 * for null before delegating to its capitalised abstract counterpart. SilentException turns
	 * into an empty default, and any other exception into an error dialog.
	 */
	static abstract class SQLModel extends AbstractTableModel{

		abstract String SQL() throws SilentException;
		/**
		 * previous is captured before m is replaced so its statement can be closed after the swap.
		 * A scroll-insensitive result set is needed because subclasses jump around with absolute()
		 * and last().
		 */
		void Load(){
			ResultSet previous = m;
			try {
				m = sConnection.createStatement( 
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE
					)
					.executeQuery(
						SQL()
					);
			}
			catch(SilentException s) {
				// A missing selection empties the model without any message.
				m = null;
			}
			catch(Exception e){
				e.printStackTrace();
				ErrorDialog(mTable, e); 
				m = null;
			}
			// This also fires when m is null, so the table clears its old columns and rows.
			fireTableStructureChanged();
			// The replaced result set is read no more, so its statement is closed.
			try {
				if (previous != null) previous.getStatement().close();
			} catch(SQLException e) {
			}
		}
		
		SQLModel(JTable table){
			mTable = table;
			mTable.setModel(this);
		}
		JTable mTable;
		/**
		 * The current result, or null after a failed or unselected load. Its cursor is shared and
		 * moved by every cell read.
		 */
		ResultSet m;


		// RowCount
		abstract int RowCount() throws Exception;
		public int getRowCount() {
			if (m != null) {
				try {
					return RowCount();
				} catch(SilentException e) {
					return 0;
				} catch(Exception e) {
					ErrorDialog(mTable, e); 
					return 0;
				}
			} else {
				return 0;
			}
		}

		// ColumnCount
		abstract int ColumnCount() throws Exception;
		public int getColumnCount() {
			if (m != null) {
				try {
					return ColumnCount();
				} catch(SilentException e) {
					return 0;
				} catch(Exception e) {
					ErrorDialog(mTable, e); 
					return 0;
				}
			} else {
				return 0;
			}
		}

		// ColumnName
		abstract String ColumnName(int columnIndex) throws Exception;
		/**
		 * When m is null or the lookup fails, AbstractTableModel's default letter names are used.
		 */
		public String getColumnName(int columnIndex) {
			if (m != null) {
				try {
					return ColumnName(columnIndex);
				} catch(SilentException e) {
				} catch(Exception e) {
					ErrorDialog(mTable, e); 
				}
			}
			return super.getColumnName(columnIndex);
		}

		abstract Object ValueAt(int rowIndex, int columnIndex) throws Exception;
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (m != null) {
				try {
					return ValueAt(rowIndex, columnIndex);
				} catch(SilentException e) {
					return null;
				} catch(Exception e){
					ErrorDialog(mTable,e); 
					return null;
				}
			} else {
				return null;
			}
		}
		/**
		 * The default setter rejects edits. If it is reached, setValueAt below reports the
		 * exception in an error dialog.
		 */
		void ValueAt(Object v,
			int rowIndex, int columnIndex
		) throws Exception{
			throw new RuntimeException();
		}
		/**
		 * Edits are ignored while there is no result set.
		 */
		public void setValueAt(Object v,
			int rowIndex, int columnIndex
		) { 
			if (m != null) {
				try {
					ValueAt(v, rowIndex, columnIndex);
				} catch(SilentException e) {
				} catch(Exception e){
					ErrorDialog(mTable,e); 
				}
			}
		}
		
		// ActionReload
		Action mActionReload = new TheAction(sReloadIcon, mTable){
			void AP() throws SQLException {
				Load();
			}
		};
		
		// Facilities
		Box ToolBox(){
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionReload));
				}};
		}
	}

	/**
	 * Maps result rows and columns one to one, converting the table's 0-based indices to JDBC's
	 * 1-based ones.
	 */
	static abstract class RowModel extends SQLModel {
		RowModel(JTable table){super(table);}
		/**
		 * Moving to the last row makes its number the count. For example, 3 rows leave the cursor
		 * on row 3 and return 3, and an empty result has no current row, so getRow gives 0.
		 */
		int RowCount() throws SQLException { m.last(); return m.getRow(); }
		int ColumnCount() throws SQLException{ return m.getMetaData().getColumnCount(); }
		String ColumnName(int columnIndex) throws SQLException{
			return m.getMetaData().getColumnName(columnIndex+1);
		}
		Object ValueAt(int rowIndex, int columnIndex) throws SQLException{
			// Each cell read repositions the shared cursor. For example, cell (0,0) reads
			// absolute(1) and then getObject(1).
			m.absolute(rowIndex+1);
			return m.getObject(columnIndex+1);
		}
	}

	// The first result column holds the row's ctid and is hidden from the table.
	static abstract class CTIDModel extends SQLModel {
		/**
		 * The table named in the UPDATE statements that cell edits produce.
		 */
		abstract String TableName() throws SilentException;
		CTIDModel(JTable table){super(table);}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		int RowCount() throws SQLException { m.last(); return m.getRow(); }
		/**
		 * Subtracting one hides the ctid. For example, ctid, id and name give 2 visible columns,
		 * and visible column 0 reads JDBC column 2.
		 */
		int ColumnCount() throws SQLException{ return m.getMetaData().getColumnCount()-1; }
		String ColumnName(int columnIndex) throws SQLException{
			return m.getMetaData().getColumnName(columnIndex+2);
		}
		Object ValueAt(int rowIndex, int columnIndex) throws SQLException{
			m.absolute(rowIndex+1);
			return m.getObject(columnIndex+2);
		}
		/**
		 * Turns a cell edit into "UPDATE t SET col=? WHERE ctid=?", with the column name taken
		 * from the header and the value bound as text with Types.OTHER. The reload matters because
		 * in PostgreSQL an updated row gets a new ctid.
		 */
		void ValueAt(Object v, 
			int rowIndex, int columnIndex
		) throws Exception{
			m.absolute(rowIndex+1);
			PreparedStatement ps = sConnection
				.prepareStatement(
					"UPDATE "
					+ TableName()
					+" SET "+getColumnName(columnIndex)
					+"=?"
					+" WHERE ctid=?"
				);
			ps.setObject(1, String.valueOf(v), Types.OTHER);
			ps.setObject(2, String.valueOf(m.getObject(1)), Types.OTHER);
			ps.executeUpdate();
			Load();
		}
	}
	
	/**
	 * Lists the names from pg_namespace. Editing the single column renames a schema.
	 */
	static class SchemaModel extends RowModel {
		SchemaModel(JTable table) {super(table);}
		String SQL() {
			return
				"SELECT "
				+"nspname "
				+"FROM pg_namespace";
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}
		/**
		 * An unchanged value does nothing. The old name comes from the single selected row rather
		 * than from rowIndex; with no or several selected rows, SelectedName throws
		 * SilentException and setValueAt drops the edit.
		 */
		public void ValueAt(Object o, int rowIndex, int columnIndex)
		throws Exception{
			m.absolute(rowIndex+1);
			if (o.equals(m.getObject(columnIndex+1))) return;
			sConnection
				.createStatement()
				.executeUpdate(
					"ALTER SCHEMA "+SelectedName(mTable)+" RENAME TO "+o);
			Load();
		}

		/**
		 * Cancelling the prompt gives null, and no schema is created.
		 */
		Action mActionAdd = new TheAction(sAddIcon, mTable){
			void AP() throws SQLException {
				if (m == null) throw new RuntimeException();
				String name = StringInput(mTable, "Please input name for new schema.");
				if (name != null) {
					sConnection.createStatement().executeUpdate(
						"CREATE SCHEMA "+name
					);
					Load();
				}
			}
		};

		/**
		 * The loop runs once per selected row, but SelectedName needs exactly one selected row. So
		 * only a single selection drops anything, and CASCADE also drops the objects inside that
		 * schema.
		 */
		Action mActionRemove = new TheAction(sRemoveIcon, mTable){
			void AP() throws Exception {
				// TODO:Dangerous
				for(final int i: mTable.getSelectedRows()) {
					sConnection.createStatement().executeUpdate(
						"DROP SCHEMA " + SelectedName(mTable) + " CASCADE"
					);
				}
				Load();
			}
		};

		Box ToolBox(){
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionAdd));
					add(SquareButton(mActionRemove));
					add(SquareButton(mActionReload));
				}};
		}
	}

	/**
	 * Base for the table and view lists of the selected schema. TVName qualifies the selected row
	 * with the schema. For example, "public" and "t" give "public.t", and a missing selection in
	 * either table throws SilentException.
	 */
	static abstract class TVModel extends RowModel {
		JTable mSchemaTable;
		TVModel(JTable table, JTable schemaTable) {
			super(table);
			mSchemaTable = schemaTable;
			mSchemaTable
				.getSelectionModel()
				.addListSelectionListener(
					new ListSelectionListener() {
						// There is no check for adjusting events, so every selection event reruns
						// the query.
						public void valueChanged(final ListSelectionEvent e) {
							Load();
						}
					}
				);
		}
		String TVName() throws SilentException { 
			return SelectedName(mSchemaTable)+"."+SelectedName(mTable); 
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}
	}

	/**
	 * Lists the ordinary tables (relkind 'r') of the selected schema. Its own limit field is
	 * passed on to the table editor.
	 */
	static class TableModel extends TVModel {
		JTextField mLimitField = new JTextField("LIMIT 1000");
		TableModel(JTable table, JTable schemaTable) {
			super(table, schemaTable);
		}
		/**
		 * Without a single selected schema this throws SilentException, and Load shows an empty
		 * list.
		 */
		String SQL() throws SilentException {
			return
				"SELECT\n"
				+"\tc.relname\n"
				+"FROM\n"
				+"\tpg_class c LEFT JOIN pg_namespace n ON ( n.oid = c.relnamespace )\n"
				+"WHERE\n"
				+"\tc.relkind='r'::\"char\" AND n.nspname='"
				+SelectedName(mSchemaTable)
				+"'";
		}
		/**
		 * The table to rename is found from the current selection rather than from rowIndex.
		 */
		void ValueAt(Object o, int rowIndex, int columnIndex)
		throws Exception{
			m.absolute(rowIndex+1);
			if (o.equals(m.getObject(columnIndex+1))) return;
			sConnection
				.createStatement()
				.executeUpdate(
					"ALTER TABLE "+TVName()+" RENAME TO "+o);
			Load();
		}
		/**
		 * As with schemas, only a single selected row leads to a DROP.
		 */
		Action mActionRemove = new TheAction(sRemoveIcon, mTable){
			void AP() throws Exception {
				// TODO:Dangerous
				for(final int i: mTable.getSelectedRows()) {
					sConnection.createStatement().executeUpdate(
						"DROP TABLE " + TVName()
					);
				}
				Load();
			}
		};
		/**
		 * m is null when no schema is selected or the last load failed.
		 */
		Action mActionAdd = new TheAction(sAddIcon, mTable){
			void AP() throws Exception {
				if (m == null){
					WarningDialog(mTable, "No selected schema");
				}else {
					String name = StringInput(mTable, "Please input name for new Table.");
					if (name != null) {
						// The empty column list creates a table with no columns; columns are then
						// added in the TableColumn pane.
						sConnection.createStatement().executeUpdate(
							"CREATE TABLE "
							+ SelectedName(mSchemaTable)+"."+name
							+"()"
						);
						Load();
					}
				}
			}
		};
		/**
		 * Opens the shared table editor on the selected table with this pane's limit text.
		 */
		Action mActionEdit = new TheAction(sEditIcon, mTable){
			void AP() throws Exception {
				sTableEditor.EditTableDialog(mTable, TVName(), mLimitField.getText());
			}
		};
		Box ToolBox() {
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionAdd));
					add(SquareButton(mActionRemove));
					add(SquareButton(mActionReload));
					add(SquareButton(mActionEdit));
					add(mLimitField);
				}};
		}
	}

	/**
	 * Lists views (relkind 'v') with their definitions from pg_get_viewdef in the second column.
	 * The constructor registers the reload action with the shared view editor, and MainFrame
	 * removes it when its window closes.
	 */
	static class ViewModel extends TVModel {
		ViewModel(JTable table, JTable schemaTable){
			super(table, schemaTable);
			sViewEditor.mActionListeners.add(mActionReload);
		}
		void ValueAt(Object o, int rowIndex, int columnIndex)
		throws Exception {
			m.absolute(rowIndex+1);
			if (o.equals(m.getObject(columnIndex+1))) return;
			sConnection
				.createStatement()
				.executeUpdate(
					"ALTER VIEW "+TVName()+" RENAME TO "+o);
			Load();
		}
		String SQL() throws SilentException {
			return
				"SELECT\n"
				+"\tc.relname, pg_get_viewdef( c.oid )\n"
				+"FROM\n"
				+"\tpg_class c LEFT JOIN pg_namespace n ON ( n.oid = c.relnamespace )\n"
				+"WHERE\n"
				+"\tc.relkind='v'::\"char\" AND n.nspname='"
				+SelectedName(mSchemaTable)
				+"'";
		}

		Action mActionRemove = new TheAction(sRemoveIcon, mTable){
			void AP() throws Exception {
				// TODO:Dangerous
				for(final int i: mTable.getSelectedRows()) {
					sConnection.createStatement().executeUpdate(
						"DROP VIEW " + TVName()
					);
				}
				Load();
			}
		};
		Action mActionAdd = new TheAction(sAddIcon, mTable){
			void AP() throws Exception {
				if (m == null){
					WarningDialog(mTable, "No selected schema");
				} else {
					sViewEditor.AddViewDialog(mTable, SelectedName(mSchemaTable));
				}
			}
		};
		Action mActionEdit = new TheAction(sEditIcon, mTable){
			// Column 1 holds the definition, which seeds the editor. Nothing happens unless
			// exactly one row is selected.
			void AP() throws Exception {
				int[] rows = mTable.getSelectedRows();
				if (rows.length == 1) {
					sViewEditor.EditViewDialog(
						mTable, 
						TVName(),
						mTable.getValueAt(rows[0], 1).toString()
					);
				}
			}
		};
		Box ToolBox() {
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionAdd));
					add(SquareButton(mActionRemove));
					add(SquareButton(mActionReload));
					add(SquareButton(mActionEdit));
				}};
		}
	}

	/**
	 * Describes the columns of the selected table or view from result-set metadata: each result
	 * column becomes a row, and its attributes become the columns. Selecting a different table or
	 * view reloads it.
	 */
	static abstract class ColumnModel extends SQLModel {
		JTable mTVTable;
		JTable mSchemaTable;
		JTextField mLimitField= new JTextField("LIMIT 1000");
		ColumnModel(JTable table, JTable tvTable, JTable schemaTable){
			super(table);
			mTVTable = tvTable;
			mTVTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener(){
					public void valueChanged(ListSelectionEvent e){
						Load();
					}
				}
			);
			mSchemaTable = schemaTable;
		}

		// Column
		int ColumnCount(){return 6;}
		/**
		 * The row count is the number of result columns. For example, a table with id and name
		 * gives 2 rows.
		 */
		int RowCount() throws SQLException{ return this.m.getMetaData().getColumnCount(); }
		String ColumnName(int columnIndex) {
			switch(columnIndex){
				case 0: return "column";
				case 1: return "type";
				case 2: return "precision";
				case 3: return "scale";
				case 4: return "nullable";
				case 5: return "readonly";
				case 6: return "catalog";
				case 7: return "class";
				case 8: return "label";
				case 9: return "schema";
				case 10: return "table";
			}
			return "???";
		}
		/**
		 * Row i describes JDBC column i+1. For example, row 0 in column 1 returns
		 * getColumnTypeName(1).
		 */
		Object ValueAt(int rowIndex, int columnIndex)
		throws SQLException{
			switch(columnIndex) {
				case 0: return m.getMetaData().getColumnName(rowIndex+1);
				case 1: return m.getMetaData().getColumnTypeName(rowIndex+1);
				case 2: return m.getMetaData().getPrecision(rowIndex+1);
				case 3: return m.getMetaData().getScale(rowIndex+1);
				case 4: return m.getMetaData().isNullable(rowIndex+1);
				case 5: return m.getMetaData().isReadOnly(rowIndex+1);
				case 6: return m.getMetaData().getCatalogName(rowIndex+1);
				case 7: return m.getMetaData().getColumnClassName(rowIndex+1);
				case 8: return m.getMetaData().getColumnLabel(rowIndex+1);
				case 9: return m.getMetaData().getSchemaName(rowIndex+1);
				case 10: return m.getMetaData().getTableName(rowIndex+1);
			}
			return "???";
		}
		
		String TVName() throws SilentException { 
			return SelectedName(mSchemaTable) + "." + SelectedName(mTVTable); 
		}
		
		// ActionOpen
		Action mActionOpen = new TheAction(sOpenIcon, mTable){
			void AP() throws Exception {
				int[] rows = mTable.getSelectedRows();
				String s;
				if (rows.length > 0) {
					s = ""+ mTable.getValueAt(rows[0], 0);
					for(int i=1;i<rows.length;i++) {
						s+=(", "+mTable.getValueAt(rows[i], 0));
					}
				}else {
					s = "*";
				}
				final String sql = "SELECT "+s+" FROM "+TVName()+" "+mLimitField.getText();
				SQLResultFrame(sql).setVisible(true);
			}
		};
	}

	static class TableColumnModel extends ColumnModel {
		TableColumnModel(JTable table, JTable tvTable, JTable schemaTable) {
			super(table, tvTable, schemaTable);
		}
		/**
		 * LIMIT 0 returns no rows; only the metadata describing the columns is read.
		 */
		String SQL() throws SilentException {
			return 
				"SELECT"
				+" * FROM "
				+ TVName()
				+" LIMIT 0";
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch(columnIndex) {
				case 0: return true;
				default: return false;
			}
		}

		/**
		 * The old column name is read through the getter for the same cell. An unchanged value
		 * issues no statement.
		 */
		void ValueAt(Object o, int rowIndex, int columnIndex)
		throws Exception{
			Object o2 = ValueAt(rowIndex, columnIndex);
			if (o.equals(o2)) return;
			sConnection.createStatement().executeUpdate(
				"ALTER TABLE "+TVName()
				+" RENAME "+o2
				+" TO "+o
			);
			Load();
		}
		
		// actionAdd
		Action mActionAdd = new TheAction(sAddIcon, mTable){
			// Builds a panel that previews the ALTER TABLE statement. The column is added only on
			// OK, with whatever name and type text is present then.
			void AP() throws Exception {
				Box p = new Box(BoxLayout.Y_AXIS);
				p.setBorder(BorderFactory.createTitledBorder("New Column"));
				{
					p.add(new JLabel("ALTER TABLE "+TVName()+" ADD COLUMN"));
					JTextField nameField = new JTextField("ColumnName");
					p.add(nameField);
					p.add(new JLabel(" TYPE "));
					JComboBox typeField = new JComboBox(sPGTypes){{ setEditable(true); }};
					p.add(typeField);
					if (InputDialog(mTable, p, "New Column")){
						sConnection
							.createStatement()
							.executeUpdate(
								"ALTER TABLE "
								+TVName()
								+" ADD COLUMN "
								+nameField.getText()
								+" "+typeField.getSelectedItem());
						Load();
					}
				}
			}
		};

		// actionRemove
		Action mActionRemove = new TheAction(sRemoveIcon, mTable){
			// Drops the column named in the first cell of each selected row. m is reloaded only
			// after the loop, so the row indices keep pointing at the same columns, and each ALTER
			// commits on its own.
			void AP() throws Exception {
				// TODO:Dangerous	
				for(final int i: mTable.getSelectedRows()) {
					sConnection.createStatement().executeUpdate(
						"ALTER TABLE "
						+ TVName()
						+" DROP COLUMN "
						+ getValueAt(i, 0));
				}
				Load();
			}
		};

		Box ToolBox() {
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionAdd));
					add(SquareButton(mActionRemove));
					add(SquareButton(mActionReload));
					add(SquareButton(mActionOpen));
					add(mLimitField);
				}};
		}
	}

	/**
	 * Read-only, because AbstractTableModel makes no cell editable. It offers only reload and
	 * open.
	 */
	static class ViewColumnModel extends ColumnModel {
		ViewColumnModel(JTable table, JTable tvtable, JTable schemaTable){
			super(table, tvtable,schemaTable);
		}
		String SQL() throws SilentException {
			return "SELECT"
				+ " * FROM "
				+ TVName()
				+" LIMIT 0";
		}
		Box ToolBox() {
			return
				new Box(BoxLayout.X_AXIS) {{
					add(SquareButton(mActionReload));
					add(SquareButton(mActionOpen));
					add(mLimitField);
				}};
		}
	}

	/**
	 * Its host labels copy the field text when the panel is built, and later edits to the fields
	 * do not update them.
	 */
	static Component ETCPanel() {
		return new Box(BoxLayout.Y_AXIS) {{
			add(new Box(BoxLayout.Y_AXIS){{
				setBorder(BorderFactory.createTitledBorder("Direct SQL"));
				final JTextArea wSQLTextArea = new JTextArea();
				wSQLTextArea.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				add(new JScrollPane(wSQLTextArea));
				add(new Box(BoxLayout.X_AXIS){{
					add(SquareButton(
						new TheAction(sOpenIcon, wSQLTextArea) {
							// Each press runs the current text in a new result frame.
							void AP() throws Exception {
								SQLResultFrame(wSQLTextArea.getText()).setVisible(true);
							}
						}
					));
				}});
			}});
			add(new JPanel( new GridLayout(4, 2)) {{
				setBorder(BorderFactory.createTitledBorder("Host Information"));
				add(new JLabel("Host:"));
				add(new JLabel(sHostNameField.getText()));
				add(new JLabel("Port:"));
				add(new JLabel(sPortField.getText()));
				add(new JLabel("Database:"));
				add(new JLabel(sDatabaseField.getText()));
				add(new JLabel("Login:"));
				add(new JLabel(sLoginField.getText()));
				setMaximumSize(getPreferredSize());
			}});
		}};
	}
	
	/**
	 * Wraps the model's table in a titled scroll pane above its toolbar. ToolBox dispatches to the
	 * subclass, so each pane gets its own buttons.
	 */
	static Box LayoutedComponent(final String pTitle, final SQLModel p) {
		return new Box(BoxLayout.Y_AXIS) {{
			setBorder(BorderFactory.createTitledBorder(pTitle));
			add(new JScrollPane(p.mTable));
			add(p.ToolBox());
		}};
	}

	/**
	 * Lays out the six panes in a 2 by 3 grid. The schema table is created first because the later
	 * models listen to its selection. Only the schema model is loaded here; the others load when a
	 * selection changes.
	 */
	static JFrame MainFrame() {
		return new JFrame("PQFront"){{
			setLayout(new GridLayout(2,3));
			final JTable schemaTable = new JTable();
			add(LayoutedComponent("Schema", new SchemaModel(schemaTable)));
			final JTable tableTable = new JTable();
			add(LayoutedComponent("Table", new TableModel(tableTable, schemaTable)));
			final JTable tableColumnTable = new JTable();
			add(LayoutedComponent("TableColumn", new TableColumnModel(tableColumnTable, tableTable, schemaTable)));
			add(ETCPanel());
			final JTable viewTable = new JTable();
			add(LayoutedComponent("View", new ViewModel(viewTable, schemaTable)));
			final JTable viewColumnTable = new JTable();
			add(LayoutedComponent("ViewColumn", new ViewColumnModel(viewColumnTable, viewTable, schemaTable)));
			((SQLModel)schemaTable.getModel()).Load();
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// Once closed, the frame's view list leaves the shared view editor's listeners.
			addWindowListener(new WindowAdapter(){
				public void windowClosed(WindowEvent e) {
					// Removes the same action object that ViewModel's constructor added.
					sViewEditor.mActionListeners.remove(((ViewModel)viewTable.getModel()).mActionReload);
				}
			});
			setJMenuBar(MenuBar(this));
			pack();
		}};
	}
	
	static void Main(String[] args) throws Exception{
		JPanel p = new JPanel(new GridLayout(5, 2));
		{
			p.add(new JLabel("Host:")); p.add(sHostNameField);
			p.add(new JLabel("Port:")); p.add(sPortField);
			p.add(new JLabel("Database:")); p.add(sDatabaseField);
			p.add(new JLabel("Login:")); p.add(sLoginField);
			p.add(new JLabel("Password:")); p.add(sPasswordField);
		}
		if (!InputDialog(null, p, "LOGIN INFORMATION"))
			System.exit(0);
		Class.forName("org.postgresql.Driver");
		sConnection =
			DriverManager.getConnection(
				"jdbc:postgresql://"
					+sHostNameField.getText()
					+":"+sPortField.getText()
					+"/"+sDatabaseField.getText(),
				sLoginField.getText(),
				new String(sPasswordField.getPassword())
			);
		MainFrame().setVisible(true);

	}

	/**
	 * The property asks Swing on macOS to use the screen menu bar. Any failure during login or
	 * connection is shown and then ends the program.
	 */
	public static void main(String[] args) {
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		try {
			Main(args);
		} catch(Exception e) {
			ErrorDialog(null, e);
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * Each frame gets its own File menu with New and Close.
	 */
	static JMenuBar MenuBar(final JFrame p) {
		return new JMenuBar(){{
			add(new JMenu("File"){{
				setMnemonic(KeyEvent.VK_F);
				add(new JMenuItem(NewAction(p)));
				add(new JMenuItem(CloseAction(p)));
			}});
		}};
	}
	
	static Action NewAction(final JFrame p) {
		return new AbstractAction("New"){{
			putValue(MNEMONIC_KEY, KeyEvent.VK_N);
			// The accelerator is N with the meta key; the New item opens another main frame on the
			// same connection.
			final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.META_MASK);
			putValue(ACCELERATOR_KEY, stroke);
		}
            public void actionPerformed(ActionEvent e) {
				MainFrame().setVisible(true);
            }
        };
	}

	static Action CloseAction(final JFrame p) {
		return new AbstractAction("Close"){{
			putValue(MNEMONIC_KEY, KeyEvent.VK_C);
			final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.META_MASK);
			putValue(ACCELERATOR_KEY, stroke);
		}
            public void actionPerformed(ActionEvent e){
				// Sending WINDOW_CLOSING applies the frame's DISPOSE_ON_CLOSE operation, so
				// windowClosed listeners such as MainFrame's run as if the window had been closed
				// directly.
				p.dispatchEvent(new WindowEvent(p, WindowEvent.WINDOW_CLOSING));
            }
        };
	}
	
}
