package fenlevia.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicBorders;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.formulas.FormulaTool;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.exceptions.IllegalMethodCallException;
import fenlevia.exceptions.OutOfBoundsException;
import fenlevia.gui.graphicelements.GraphicalConnection;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalInputDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;
import fenlevia.gui.graphicelements.GraphicalLogicElement;
import fenlevia.gui.graphicelements.GraphicalOutputDevice;

/**
 * The panel, that contains the logic circuits. This panel is the main part of
 * this project.
 */
public class LogicCircuitPanel extends JPanel implements MouseInputListener, KeyListener
{

    private static final long serialVersionUID = 6280508463402763659L;

    private List< GraphicalLogicDevice > devices;

    private final Logger log;

    private InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();

    private boolean paintTruthValues = true;

    private FreeSpaceManager collisionManager = null;

    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTION_SELECTED = 1;
    private static final int STATE_CONNECTION_POPUP_MENU = 2;
    private static final int STATE_DEVICE_SELECTED = 3;
    private static final int STATE_DEVICE_POPUP_MENU = 4;
    private static final int STATE_CONNECTING_DEVICES = 5;
    private static final int STATE_MOVING_DEVICE = 6;

    /**
     * Milliseconds between entering a dragging state and releasing the button, below which the
     * release is taken as a plain click.
     */
    private static final long MAX_CLICK_DELAY = 250L;

    private long stateStartTime = 0L;

    private int currentState = STATE_IDLE;
    /**
     * What this holds depends on currentState: a GraphicalConnection while connecting, a
     * GraphicalLogicDeviceConnection in the connection states and a GraphicalLogicDevice in the
     * device states. The casts in resetStateChanges, paintComponent, mouseReleased and keyPressed
     * rely on this pairing.
     */
    private GraphicalLogicElement currentClickTarget = null;

    private GraphicalLogicDevice mouseOverTarget = null;

    /**
     * Create a new logic circuit panel for a new logic circuit.
     * 
     * @param log
     *            The logger used by this panel.
     */
    public LogicCircuitPanel( Logger log )
    {
        super();
        devices = new ArrayList< GraphicalLogicDevice >();

        this.log = log;

        super.setName( "Logic Circuit Panel" );
        super.setLayout( null );
        super.setBackground( Color.WHITE );
        super.setBorder( new BasicBorders.FieldBorder( Color.BLACK , Color.BLACK , Color.BLACK , Color.BLACK ) );
        super.addMouseListener( this );
        super.addMouseMotionListener( this );
    }

    /**
     * Add a logical gate to the surface. While adding the new gate, it must be
     * ensured, that no other logical gate is at this point (this is implemented
     * inside the method). A exception will be thrown, if another logical gate
     * is at this point.
     * 
     * @param gate
     *            The logical gate, that will be added to the surface.
     * @param actPosition
     *            The logical gate is added with the specified position as its
     *            center position.
     * @throws IllegalArgumentException
     *             This exception is thrown, if another logical gate is at this
     *             position and the logical gate can't be added.
     */
    public void addDevice( GraphicalGateDevice gate , Point actPosition ) throws IllegalArgumentException
    {
        // The centre is set before registering so the manager checks the final position. If
        // registerDevice throws, the gate is never added to devices.
        gate.setCenterLocation( actPosition );
        this.getCollisionManager().registerDevice( gate );
        this.devices.add( gate );
    }

    /**
     * Delete the specified device from the logic circuit panel. If the device
     * is an quantity of Inputs, it will be deleted from them as well as every
     * other logic gate has its inputs.
     * 
     * @param device
     *            The device, that should be deleted.
     */
    public void deleteDevice( GraphicalLogicDevice device )
    {
        // Only gates are kept in devices. Inputs and outputs are held by the manager alone, so for
        // them nothing is removed from the list.
        if ( device instanceof GraphicalGateDevice )
        {
            this.getCollisionManager().deleteDevice( device );
            this.devices.remove( device );
        }
        else if ( device instanceof GraphicalInputDevice )
        {
            this.getCollisionManager().deleteInput( (GraphicalInputDevice) device );
        }
        else if ( device instanceof GraphicalOutputDevice )
        {
            this.getCollisionManager().deleteOutput( (GraphicalOutputDevice) device );
        }
        // Drops the hover target so the name box cannot show a device that was just deleted.
        this.mouseOverTarget = null;

        this.repaint();
    }

    /**
     * Delete the specified connection. This method can be used from the popup
     * menu of the connection, but it can be also used from other parts of the
     * application.
     * 
     * @param con
     *            The connection, that will be deleted.
     */
    public void deleteConnection(GraphicalLogicDeviceConnection con)
    {
        this.getCollisionManager().deleteConnection(con);

        this.repaint();
    }

    /**
     * Reset the complete logic circuit. This means, that every logical gate and
     * every input-ouput will be deleted.
     */
    public void resetLogicCircuit()
    {
        for ( GraphicalLogicDevice device : this.devices )
        {
            getCollisionManager().deleteDevice( device );
        }
        // Each listed device is removed from the manager before the manager itself is reset.
        this.getCollisionManager().resetPanel();

        // Clears currentClickTarget and any popup, which may still refer to a device removed
        // above.
        this.setIdleState();
        this.devices.clear();

        // The application must have an input and an output at every time. So we
        // must set them here.
        this.getCollisionManager().addNewInput();
        // Restores the same two inputs and one output that getCollisionManager creates for a new
        // panel.
        this.getCollisionManager().addNewInput();
        this.getCollisionManager().addNewOutput();

        this.repaint();
    }

    /**
     * This method creates a new logic circuit from the specified file.
     * 
     * @param f
     *            The file, where the formula data is stored in.
     * @throws IOException
     *             Throws a IOException if the file does not exist and so on.
     */
    public void importFromFile( File f ) throws IOException
    {
        FormulaTool tool = new FormulaTool( this.log );
        // The file is read and optimized before the current circuit is reset, so an IOException
        // from reading leaves the circuit unchanged.
        tool.importFromFile( f );
        tool.optimizeFormulas();

        this.resetLogicCircuit();
        // After the reset, devices is empty, so this list holds only the gates built from the
        // file.
        this.devices
                .addAll( getCollisionManager().addFormulasUsingFormulaTool( tool ) );

        this.repaint();
    }

    /**
     * Add a formula to the current logic circuit and add its logic devices on
     * the panel as well.
     * 
     * @param formula
     */
    public void addFormula( LogicFormula formula )
    {
        FormulaTool tool = new FormulaTool( this.log );
        tool.addFormula( formula, false );
        // The new formula is added with false and every existing output formula with true. The
        // circuit is then rebuilt from all of them.
        for ( LogicFormula existingFormula : this.getCollisionManager().getOutputFormulas() )
        {
            tool.addFormula( existingFormula, true );
        }
        tool.optimizeFormulas();

        // Replaced rather than appended, because the manager returns the devices of the whole
        // rebuilt circuit.
        this.devices = this.getCollisionManager().addFormulasUsingFormulaTool( tool );

        this.repaint();
    }

    /**
     * Export the current formula to a file. This file can be imported into this
     * program.
     * 
     * @param f
     *            The file, where the data will be saved.
     * @throws IOException
     *             Throws a IOException if the file does not exist and so on.
     */
    public void exportToFile( File f ) throws IOException
    {
        FormulaTool tool = new FormulaTool( this.log );
        // Only the output formulas are written, each added with false.
        for ( LogicFormula formula : this.getCollisionManager().getOutputFormulas() )
        {
            tool.addFormula( formula, false );
        }
        tool.exportToFile( f );
    }

    public void addInput()
    {
        try
        {
            // An IllegalMethodCallException from the manager is only logged at INFO, and the panel
            // is not repainted.
            this.getCollisionManager().addNewInput();
            this.repaint();
        }
        catch ( IllegalMethodCallException e )
        {
            this.log.log( Level.INFO, this.translationTool.getText( "NoMoreInput" ) );
        }
    }

    public void deleteInput()
    {
        try
        {
            // Passes null, unlike deleteDevice, which names a particular input.
            this.getCollisionManager().deleteInput( null );

            this.repaint();
        }
        catch ( IllegalMethodCallException e )
        {
            this.log.log( Level.INFO, this.translationTool.getText( "NoInput" ) );
        }
    }

    public void addOutput()
    {
        try
        {
            this.getCollisionManager().addNewOutput();

            this.repaint();
        }
        catch ( IllegalMethodCallException e )
        {
            this.log.log( Level.INFO, this.translationTool.getText( "NoMourOutput" ) );
        }
    }

    public void deleteOutput()
    {
        try
        {
            this.getCollisionManager().deleteOutput( null );

            this.repaint();
        }
        catch ( IllegalMethodCallException e )
        {
            this.log.log( Level.INFO, this.translationTool.getText( "NoOutput" ) );
        }
    }

    /**
     * Reset the state to IDLE. Starts a refresh operation, because the selected
     * device or connection must be refreshed.
     */
    public void setIdleState()
    {
        if ( this.currentState != STATE_IDLE )
        {
            // Must run before currentState and currentClickTarget change, because it reads the old
            // target under the old state to undo its selection or remove its popup.
            this.resetStateChanges( this.currentState );
            this.currentState = STATE_IDLE;
            this.stateStartTime = 0L;
            this.currentClickTarget = null;

            this.repaint();
        }
    }

    /**
     * Set the state of the logic circuit panel to moving device state. The
     * device, that will be moved will be marked.
     * 
     * @param dev
     *            The device, that will be moved.
     */
    public void setMovingDevice(GraphicalLogicDevice dev)
    {
        if ( this.currentState != STATE_MOVING_DEVICE )
        {
            this.resetStateChanges( this.currentState );
            this.currentState = STATE_MOVING_DEVICE;
            if ( dev != null )
            {
                // Mark the device as being moved
                dev.setState( GraphicalLogicDevice.STATE_MOVING );
            }
            // Every other device is marked while one is moved. resetStateChanges sets all devices
            // back to normal when this state is left.
            for ( GraphicalLogicDevice device : this.devices )
            {
                if (device != dev)
                {
                    // Mark all other devices as dragged over
                    device.setState( GraphicalLogicDevice.STATE_OTHERS_MOVING );
                }
            }
            // Start time for the click test in mouseReleased.
            this.stateStartTime = System.currentTimeMillis();
            this.currentClickTarget = dev;

            this.repaint();
        }
    }

    /**
     * Paints the panel with all the logic circuits into it.
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        Graphics2D g2d = (Graphics2D) g;

        // Create a list of all connections, that have already been
        // painted. Without that, a connection with more than 2 vertexes would
        // be painted more than one time.
        Set< GraphicalLogicDeviceConnection > connectionPaintSpooler = new HashSet< GraphicalLogicDeviceConnection >();

        // Paint all the free connections
        this
                .getCollisionManager()
                .paint( g2d, ( currentState == STATE_MOVING_DEVICE ), this.paintTruthValues, connectionPaintSpooler );

        // Paint all the logic devices
        for ( GraphicalLogicDevice d : this.devices )
        {
            d.paint( g2d, this.paintTruthValues, connectionPaintSpooler );
        }

        // Paint all the connections, that are needed by the devices
        for ( GraphicalLogicDeviceConnection con : connectionPaintSpooler )
        {
            try
            {
                con.paint( g2d, this.paintTruthValues );
            }
            catch ( NullPointerException e )
            {
                // A connection whose paint fails with a NullPointerException is logged and
                // skipped, so the remaining connections are still drawn.
                this.log.severe( "The connection " + this + " - " + con.getConnectionEnd()
                        + " does not have any vertexes!" );
            }
        }

        // Paint some temporarily elements over the normal graphical part.

        switch ( currentState )
        {
        case STATE_CONNECTING_DEVICES:
            g2d.setColor( Color.BLACK );
            g2d.setStroke( new BasicStroke( GraphicalConnection.CONNECTION_WIDTH , BasicStroke.CAP_SQUARE , BasicStroke.JOIN_MITER ) );
            // getMousePosition returns null when the pointer is outside the panel. The rubber-band
            // line is then simply not drawn for this frame.
            try
            {
                g2d.drawLine( ( (GraphicalConnection) this.currentClickTarget ).getConnectionBegin().getOutputLocation().x, ( (GraphicalConnection) this.currentClickTarget ).getConnectionBegin().getOutputLocation().y, this
                        .getMousePosition().x, this.getMousePosition().y );
            }
            catch ( Exception e )
            {
                // something goes wrong here, but it isn't important.
            }
            break;
        case STATE_MOVING_DEVICE:
            if ( this.currentClickTarget != null )
            {
                // setMovingDevice is the only place that enters this state, and it stores the
                // moved device here.
                GraphicalLogicDevice dev = (GraphicalLogicDevice) this.currentClickTarget;

                dev.setMovingTo( this.getMousePosition() );

                dev.paintAtMovingToLocation( g2d );
            }
        }

        // Paint this device, over which the mouse is, the name
        // temporary at the mouse-over-position
        if ( this.mouseOverTarget != null && ( this.currentState == STATE_IDLE || this.currentState == STATE_DEVICE_SELECTED ) )
        {
            Point mousePos = this.getMousePosition();
            if ( mousePos != null )
            {
                String name = this.mouseOverTarget.getName();

                g2d.setFont( new Font( "Arial" , Font.BOLD , 15 ) );

                g2d.setColor( new Color( 220 , 220 , 220 ) );
                // Name box of 22 pixels height sitting directly above the pointer, 7 pixels wider
                // than the text. For a name 40 pixels wide the box is 47 by 22, with the text 4
                // pixels in from the left and its baseline 4 pixels above the pointer.
                g2d.fillRect( mousePos.x, mousePos.y - 22, g2d.getFontMetrics().stringWidth( name ) + 7, 22 );

                g2d.setColor( Color.BLUE );
                g2d.setStroke( new BasicStroke( 1f , BasicStroke.CAP_SQUARE , BasicStroke.JOIN_MITER ) );
                g2d.drawRect( mousePos.x, mousePos.y - 22, g2d.getFontMetrics().stringWidth( name ) + 7, 22 );

                g2d.setColor( Color.BLACK );
                g2d.drawString( name, mousePos.x + 4, mousePos.y - 4 );
            }
        }

        // Done. Reset stroke.
        g2d.setStroke( new BasicStroke( GraphicalLogicDevice.BORDER_WIDTH , BasicStroke.CAP_SQUARE , BasicStroke.JOIN_MITER ) );
    }

    /**
     * Reset all changes, that are done by the current state.
     * 
     * @param state
     */
    private void resetStateChanges( int state )
    {
        switch ( state )
        {
        case STATE_CONNECTING_DEVICES:
            // Nothing to do here.
            break;
        case STATE_CONNECTION_SELECTED:
            if ( this.currentClickTarget != null )
            {
                ( (GraphicalLogicDeviceConnection) this.currentClickTarget ).setSelected( false );
            }
            break;
        case STATE_CONNECTION_POPUP_MENU:
            if ( this.currentClickTarget != null )
            {
                ( (GraphicalLogicDeviceConnection) this.currentClickTarget ).setSelected( false );
                remove( ( (GraphicalLogicDeviceConnection) this.currentClickTarget ).getPopupMenu() );
            }
            break;
        case STATE_DEVICE_SELECTED:
            if ( this.currentClickTarget != null )
            {
                ( (GraphicalLogicDevice) this.currentClickTarget ).setState( GraphicalLogicDevice.STATE_NORMAL );
            }
            break;
        case STATE_DEVICE_POPUP_MENU:
            if ( this.currentClickTarget != null )
            {
                ( (GraphicalLogicDevice) this.currentClickTarget ).setState( GraphicalLogicDevice.STATE_NORMAL );
                remove( ( (GraphicalLogicDevice) this.currentClickTarget ).getPopupMenu() );
            }
            break;
        case STATE_IDLE:
            // Do nothing here
            break;
        case STATE_MOVING_DEVICE:
            for ( GraphicalLogicDevice dev : this.devices )
            {
                dev.setState( GraphicalLogicDevice.STATE_NORMAL );
            }
            break;
        }
    }

    /**
     * Get the collision manager, so that every part of the LogicCircuitPanel
     * can use it.
     * 
     * @return the collision manager of this panel.
     */
    private FreeSpaceManager getCollisionManager()
    {
        if ( this.collisionManager == null )
        {
            // Created lazily, and every access goes through this getter. The first use of the
            // panel therefore starts it with two inputs and one output.
            this.collisionManager = new FreeSpaceManager( this );
            // If a new logic circuit panel if needed, it needs two inputs and
            // one output as starting point.
            collisionManager.addNewInput();
            collisionManager.addNewInput();
            collisionManager.addNewOutput();
        }
        return this.collisionManager;
    }

    /**
     * Sets this logic circuit panel to CONNECTING-DEVICES-STATE.
     * 
     * @param baseConnection
     *            The connection, from which the new connection starts.
     */
    private void setConnectingDevices( GraphicalConnection baseConnection )
    {
        if ( this.currentState != STATE_CONNECTING_DEVICES )
        {
            this.resetStateChanges( this.currentState );
            this.currentState = STATE_CONNECTING_DEVICES;
            this.stateStartTime = System.currentTimeMillis();
            this.currentClickTarget = baseConnection;

            this.repaint();
        }
    }

    /**
     * Set the logic circuit panel to DEVICE-SELECTED-STATE.
     * 
     * @param dev
     */
    private void setDeviceSelected( GraphicalLogicDevice dev )
    {
        // Also re-enters when a different device is clicked while one is already selected, so the
        // old one is set back to normal first.
        if ( this.currentState != STATE_DEVICE_SELECTED || this.currentClickTarget != dev )
        {
            this.resetStateChanges( this.currentState );
            this.currentState = STATE_DEVICE_SELECTED;

            if ( dev != null )
            {
                dev.setState( GraphicalLogicDevice.STATE_SELECTED );
            }

            this.currentClickTarget = dev;
            this.repaint();
        }
    }

    private void setDevicePopupMenu( GraphicalLogicDevice dev )
    {
        // Unlike the selected-state setters there is no guard. Any open popup is always removed
        // before the new one is added, even on a second right click on the same element.
        this.resetStateChanges( this.currentState );
        this.currentState = STATE_DEVICE_POPUP_MENU;

        if ( dev != null )
        {
            dev.setState( GraphicalLogicDevice.STATE_SELECTED );
            // The popup becomes a child of this panel and is shown at the pointer.
            // resetStateChanges removes it again when the state is left.
            this.add( dev.getPopupMenu() );
            dev.getPopupMenu().show( this, getMousePosition().x, getMousePosition().y );
        }

        this.currentClickTarget = dev;
        this.repaint();
    }

    /**
     * Set the logic circuit panel to the CONNECTION-SELECTED-STATE.
     * 
     * @param conn
     *            A connection, that will be marked as selected.
     */
    private void setConnectionSelected( GraphicalLogicDeviceConnection conn )
    {
        // conn is used without a null check. The callers only pass a connection found under the
        // pointer.
        if ( this.currentState != STATE_CONNECTION_SELECTED || this.currentClickTarget != conn )
        {
            this.resetStateChanges( this.currentState );
            this.currentState = STATE_CONNECTION_SELECTED;
            conn.setSelected( true );
            this.currentClickTarget = conn;

            this.repaint();
        }
    }

    private void setConnectionPopupMenu( GraphicalLogicDeviceConnection conn )
    {
        this.resetStateChanges( this.currentState );
        this.currentState = STATE_CONNECTION_POPUP_MENU;

        conn.setSelected( true );
        this.add( conn.getPopupMenu() );
        conn.getPopupMenu().show( this, getMousePosition().x, getMousePosition().y );

        this.currentClickTarget = conn;
        this.repaint();
    }

    private boolean isDraggingState()
    {
        if ( this.currentState == STATE_CONNECTING_DEVICES || this.currentState == STATE_MOVING_DEVICE )
        {
            return true;
        }
        return false;
    }

    /**
     * A mouse button is clicked. This could switch into device-selected-state
     * or the input toggles its truth-value, if a input was clicked or the input
     * will be toggled.
     */
    @Override
    public void mouseClicked( MouseEvent e )
    {
        // Check if we have a right click, then the popup menu will be shown.
        if ( e.getButton() == MouseEvent.BUTTON3 )
        {
            // If the right mouse button was pressed we want to open the
            // popup menu.
            GraphicalLogicDevice dev = this.getCollisionManager().getLogicDeviceAt( e.getPoint() );
            // A device under the pointer takes precedence over a connection at the same point.
            if ( dev != null )
            {
                this.setDevicePopupMenu( dev );
                return;
            }
            GraphicalConnection con = this.getCollisionManager().getConnectionAt( e.getPoint() );
            // Only GraphicalLogicDeviceConnection has a popup menu. Any other connection falls
            // through to idle.
            if ( con != null && con instanceof GraphicalLogicDeviceConnection )
            {
                this.setConnectionPopupMenu( (GraphicalLogicDeviceConnection) con );
                return;
            }
            this.setIdleState();
            return;
        }
        else if ( e.getButton() == MouseEvent.BUTTON1 && !this.isDraggingState() )
        {
            // Button1 was clicked, so enter the CLICKED-STATE.
            // If the click occurred on a device, then we must check, if we have
            // clicked on an input.
            GraphicalLogicDevice dev = this.getCollisionManager().getLogicDeviceAt( e.getPoint() );
            if ( dev != null )
            {
                // An input is toggled, a gate is selected and any other device (an output) only
                // clears the current state.
                if ( dev instanceof GraphicalInputDevice )
                {
                    // Clicking on an input will toggle its truth-value, so that
                    // it's used directly and not only selected.
                    ( (GraphicalInputDevice) dev ).toggleTruthValue();
                    this.setIdleState();
                    this.repaint();
                }
                else if ( dev instanceof GraphicalGateDevice )
                {
                    this.setDeviceSelected( dev );
                }
                else
                {
                    this.setIdleState();
                }
                return;
            }
            // If the click occurred at an connection, the connection will be
            // switched to SELECTED-STATE.
            GraphicalConnection con = this.getCollisionManager().getConnectionAt( e.getPoint() );
            if ( con != null && con instanceof GraphicalLogicDeviceConnection )
            {
                this.setConnectionSelected( (GraphicalLogicDeviceConnection) con );
                return;
            }
            // If the click occurred at an free area, then we must reset all
            // changes.
            this.setIdleState();
        }
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
        // nothing here to do
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
        // nothing here to do
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
        // If the left mouse button was pressed then we check if we have to
        // start a dragging-operation.
        if ( e.getButton() == MouseEvent.BUTTON1 && !this.isDraggingState() )
        {
            GraphicalLogicDevice dev = this.getCollisionManager().getLogicDeviceAt( e.getPoint() );
            if ( dev != null )
            {
                // If a device was clicked, we want to move this device, but
                // only when it is a gate and not an input.
                if ( dev instanceof GraphicalGateDevice )
                {
                    this.setMovingDevice( dev );
                }
            }
            else
            {
                // If none of the above are true, then we want to create a
                // connection. The connection when it was clicked, is the base
                // for the new connection.
                GraphicalConnection con = this.getCollisionManager().getConnectionAt( e.getPoint() );
                // A connection without a begin device cannot start a new one, since both the
                // rubber-band line and connectLogicDevices start from that device.
                if ( con != null && con.getConnectionBegin() != null )
                {
                    this.setConnectingDevices( con );
                }
            }
        }
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        /* A general check, if we have pressed the right or left mouse button. */
        if ( e.getButton() == MouseEvent.BUTTON1 )
        {
            /* If the left mouse button was released */
            switch ( this.currentState )
            {
            case LogicCircuitPanel.STATE_CONNECTING_DEVICES:
                // A press and release less than MAX_CLICK_DELAY apart counts as a click, not a
                // drag. The state goes back to idle, so the mouseClicked that follows is not
                // blocked by isDraggingState and can select or toggle. For example, a press at
                // 1000 ms and a release at 1200 ms gives 200 < 250, so no connection is attempted.
                if ( ( System.currentTimeMillis() - this.stateStartTime ) < LogicCircuitPanel.MAX_CLICK_DELAY )
                {
                    this.setIdleState();
                    break;
                }

                try
                {
                    GraphicalLogicDevice dev = this.getCollisionManager().getLogicDeviceAt( e.getPoint() );
                    if ( dev != null )
                    {
                        // Releasing over empty space makes no connection but still returns to idle
                        // below.
                        this.getCollisionManager().connectLogicDevices(
                                ( (GraphicalConnection) this.currentClickTarget ).getConnectionBegin(), dev );
                        this.log.fine( this.translationTool.getText( "ConnSuccessful", ( (GraphicalConnection) this.currentClickTarget )
                                .getConnectionBegin().toString(), dev.toString() ) );
                    }
                }
                catch ( OutOfBoundsException e1 )
                {
                    // An OutOfBoundsException is ignored here.
                }
                catch ( IllegalArgumentException ex )
                {
                    this.log.log( Level.INFO, this.translationTool.getText( "ConnNotPossible" ) + ": " + ex.getMessage(), ex );
                }
                this.setIdleState();
                break;
            case LogicCircuitPanel.STATE_MOVING_DEVICE:
                // Same click test as for connecting. A short press on a gate ends up selecting it
                // through mouseClicked instead of moving it.
                if ( ( System.currentTimeMillis() - this.stateStartTime ) < LogicCircuitPanel.MAX_CLICK_DELAY )
                {
                    this.setIdleState();
                    break;
                }
                try
                {
                    // No point is passed here. While dragging, paintComponent hands the pointer
                    // position to the device through setMovingTo on every repaint.
                    this.getCollisionManager().moveDeviceToNewPosition( (GraphicalLogicDevice) this.currentClickTarget );
                    this.log.fine( this.translationTool.getText( "MovingSuccessful", this.currentClickTarget.toString(),
                            "(" + e.getPoint().x + "|" + e.getPoint().y + ")" ) );
                }
                catch ( Exception ex )
                {
                    this.log.log( Level.INFO, this.translationTool.getText( "MovingAborted", this.currentClickTarget.toString(), "("
                            + e.getPoint().x + "|" + e.getPoint().y + ")" ), ex );
                }
                this.setIdleState();
                break;
            }
        }
    }

    @Override
    public void mouseDragged( MouseEvent e )
    {
        // Repaints only while dragging and while the pointer is inside the panel, where
        // getMousePosition is not null.
        if ( this.isDraggingState() && this.getMousePosition() != null )
        {
            this.repaint();
        }
    }

    @Override
    public void mouseMoved( MouseEvent e )
    {
        GraphicalLogicDevice mouseOverTemp;
        try
        {
            // A null position or any exception from the lookup counts as no device under the
            // pointer.
            mouseOverTemp = this.getCollisionManager().getLogicDeviceAt( this.getMousePosition() );
        }
        catch ( Exception ex )
        {
            mouseOverTemp = null;
        }
        // Repaints only when a device is under the pointer or was under it before. Moving over
        // empty space causes no repaint, while leaving a device repaints once to clear its name
        // box.
        if ( mouseOverTemp != null || this.mouseOverTarget != null )
        {
            this.mouseOverTarget = mouseOverTemp;
            this.repaint();
        }
    }

    @Override
    public void keyPressed( KeyEvent e )
    {
        // Delete acts only on a selected connection or gate. In any other state it just returns to
        // idle.
        if ( e.getKeyCode() == KeyEvent.VK_DELETE )
        {
            if ( this.currentState == STATE_CONNECTION_SELECTED )
            {
                this.deleteConnection( (GraphicalLogicDeviceConnection) this.currentClickTarget );
            }
            if ( this.currentState == STATE_DEVICE_SELECTED )
            {
                this.deleteDevice( (GraphicalLogicDevice) this.currentClickTarget );
            }
            this.setIdleState();
        }

    }

    @Override
    public void keyReleased( KeyEvent e )
    {

    }

    @Override
    public void keyTyped( KeyEvent e )
    {

    }

    /**
     * Sets whether the truth-values should be painted.
     * 
     * @param paintTruthValue
     */
    public void paintTruthValue( boolean paintTruthValue )
    {
        this.paintTruthValues = paintTruthValue;
    }

    /**
     * Checks if all truth-values are painted.
     * 
     * @return true if the truth-values will be painted, and false if not.
     */
    public boolean isTruthValuePainted()
    {
        return this.paintTruthValues;
    }

    /**
     * Get a list of all inputs, that exist in this panel.
     * 
     * @return a list of inputs.
     */
    public List< GraphicalInputDevice > listInputs()
    {
        return this.getCollisionManager().listInputs();
    }

    /**
     * Get the Logger object, that is associated with the panel.
     * 
     * @return Returns the Logger object.
     */
    public Logger getLogger()
    {
        return this.log;
    }
}
