/*
 * Shows the details of one feature type in a three-column grid: server, target namespace, type
 * name, feature count and schema text, with a button to refresh the count and another to refresh
 * the schema. setFeatureType stores the type, builds a fresh info object and fetches both values;
 * each button goes through the shared inner listener to update with one flag set. update blanks
 * the requested fields and displays them. It then asks the service held in TelleViaViewerView's
 * static field to fill the info object, using the preference held there, and redisplays on
 * success. createPartControl must run before setFeatureType, because update and display write to
 * the widgets it creates.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * TelleVia featuretype view class.
 */
public class FeatureTypeView extends ViewPart {

  public static final String ID = 
    FeatureTypeView.class.getName();

	private Button btnSchemaUpdate;
	private Button btnCountUpdate;
	
	private Label lblSts;
	
	private Text txtServer;
	private Text txtTargetNS;
	private Text txtTypeName;
	private Text txtCount;

	private Text txtSchema;
	
	/**
	 * Both stay null until setFeatureType runs; update and display read them without a null check.
	 */
	private TelleViaFeatureType currType = null;
	private TelleViaFeatureTypeInfo currInfo = null;
		
	public FeatureTypeViewSelectionListener listener;

	public FeatureTypeView() {

	}

	public void createPartControl(Composite parent) {
		
	  // Column one holds the labels. Full-width fields span colNum - 1 = 2 columns, and the count
	  // row splits into a 1-column text and a colNum - 2 = 1 column button.
	  final int colNum = 3;
	  
		listener = new FeatureTypeViewSelectionListener();
		
		parent.setLayout(SwtUtil.makeGridLayout(colNum));
		
		new Label(parent,SWT.NONE).setText(Messages.getString("FeatureTypeView.4")); //$NON-NLS-1$
		
		txtServer = new Text(parent,SWT.BORDER | SWT.READ_ONLY);
		txtServer.setLayoutData(SwtUtil.makeHorVarGridData(100,0,colNum - 1));
	
		new Label(parent,SWT.NONE).setText(Messages.getString("FeatureTypeView.0")); //$NON-NLS-1$
		
		txtTargetNS = new Text(parent,SWT.BORDER | SWT.READ_ONLY);
		txtTargetNS.setLayoutData(SwtUtil.makeHorVarGridData(100,0,colNum - 1));
	
		new Label(parent,SWT.NONE).setText(Messages.getString("FeatureTypeView.1")); //$NON-NLS-1$
		txtTypeName = new Text(parent,SWT.BORDER | SWT.READ_ONLY);
		txtTypeName.setLayoutData(SwtUtil.makeHorVarGridData(100,0,colNum - 1));
	
		new Label(parent,SWT.NONE).setText(Messages.getString("FeatureTypeView.2")); //$NON-NLS-1$
		txtCount = new Text(parent,SWT.BORDER | SWT.READ_ONLY);
		txtCount.setLayoutData(SwtUtil.makeFixedGridData(100,0,1));
		
		btnCountUpdate = new Button(parent,SWT.NONE);
		btnCountUpdate.setText(Messages.getString("FeatureTypeView.11")); //$NON-NLS-1$
		btnCountUpdate.addSelectionListener(listener);
		btnCountUpdate.setLayoutData(SwtUtil.makeFixedGridData(100,0,colNum - 2));

		new Label(parent,SWT.NONE).setText(Messages.getString("FeatureTypeView.3")); //$NON-NLS-1$
		// Empty label that fills the middle column, so the schema button lands in the third
		// column, under the count button.
		new Label(parent,SWT.NONE).setText(""); //$NON-NLS-1$
		
		btnSchemaUpdate = new Button(parent,SWT.NONE);
		btnSchemaUpdate.setText(Messages.getString("FeatureTypeView.7")); //$NON-NLS-1$
		btnSchemaUpdate.addSelectionListener(listener);
		btnSchemaUpdate.setLayoutData(SwtUtil.makeFixedGridData(100,0,colNum - 2));
				
		final int TXT_STYLE = SWT.BORDER | SWT.MULTI | SWT.H_SCROLL |  SWT.V_SCROLL;
		txtSchema = new Text(parent,TXT_STYLE | SWT.READ_ONLY);
		// The schema text spans all three columns and is the only widget that grows vertically.
		txtSchema.setLayoutData(SwtUtil.makeVarGridData(100,100,colNum));
		
		lblSts = new Label(parent,SWT.NONE);
		lblSts.setLayoutData(SwtUtil.makeHorVarGridData(100,0,colNum));

		
}

	/**
	 * Replaces both the type and its info object, so values fetched for the previous type are
	 * discarded before both schema and count are fetched again.
	 */
	public void setFeatureType(TelleViaFeatureType type){
		currType = type;
		currInfo = new TelleViaFeatureTypeInfo(currType);
		update(true, true);
	}
	
	
	/**
	 * Returns true only when the service call reports success. The buttons are disabled for the
	 * call and re-enabled afterwards, whether it succeeded, returned false or threw.
	 */
	private boolean update(boolean blSchema,boolean blCount){
		boolean rc = false;	
				
		btnSchemaUpdate.setEnabled(false);
		btnCountUpdate.setEnabled(false);

		lblSts.setText(Messages.getString("FeatureTypeView.8")); //$NON-NLS-1$

		try {

			// Resetting to "" and -1 makes the display call below show the refreshed fields blank
			// (display renders a negative count as empty). If the fetch fails, they stay blank.
			if (blSchema){
				currInfo.setSchema(""); //$NON-NLS-1$
			}
			if (blCount){
				currInfo.setCount(-1);
			}
			
			display();
		
			// The service fills currInfo in place for the flagged parts only; a false result opens
			// an error dialog that includes the type's name.
			if (!TelleViaViewerView.dftService.getFeatureTypeInfo(TelleViaViewerView.dftPref, currInfo,blSchema,blCount)){
				SwtUtil.showError(Messages.getString("FeatureTypeView.5") + currType.getName() //$NON-NLS-1$
						+ Messages.getString("FeatureTypeView.6")); //$NON-NLS-1$
			} else {
				display();
				rc = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		lblSts.setText(rc ? Messages.getString("FeatureTypeView.9") : Messages.getString("FeatureTypeView.10")); //$NON-NLS-1$ //$NON-NLS-2$
		btnSchemaUpdate.setEnabled(true);
		btnCountUpdate.setEnabled(true);
		

		return rc;
	}
		

	private void display(){
			
		// Part title is type name and host joined by "@", e.g. type "roads" on host "gis1" gives
		// "roads@gis1".
		setPartName(currType.getTypeName() + "@" + currType.getServer().getHost()); //$NON-NLS-1$

		txtServer.setText(currType.getServer().getName());
		
		txtTargetNS.setText(currType.getTargetNS());
		
		txtTypeName.setText(currType.getTypeName());
		
		// A count of -1 (not fetched) shows as an empty field; 42 shows as "42".
		txtCount.setText(currInfo.getCount() < 0 ? "" : currInfo.getCount() + ""); //$NON-NLS-1$ //$NON-NLS-2$

		txtSchema.setText(currInfo.getSchema());
		
	}

  public void setFocus() {

	}

	/**
	 * One instance serves both buttons and tells them apart by comparing the event's widget with
	 * each button field.
	 */
	class FeatureTypeViewSelectionListener implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			if (e.widget == btnSchemaUpdate){
				update(true,false);
			} else if (e.widget == btnCountUpdate){
				update(false,true);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
		
	}
	
}
