/*
 * Desktop application entry point. main sets JVM properties, initialises Swing, builds the single
 * App, registers a shutdown hook and calls start. start takes the machine serial number as device
 * id, saves it to preferences and hands it to the key generator. It then queues run on the event
 * thread, which builds the main window and shows the about dialog when the key is not active. run
 * also schedules the advertising task every five minutes.
 */
package zaldetra;

import java.awt.EventQueue;
import java.util.Timer;

import javax.swing.JOptionPane;

import juno.util.Strings;

import zaldetra.schedule.AdvertisingTask;
import zaldetra.storage.AppPref;
import zaldetra.utils.KeyGen;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.SysInfo;
import zaldetra.view.AcercaDeDialog;
import zaldetra.view.MainFrame;

public final class App implements Runnable
{
	/**
	 * Set by the constructor, so getApp returns null until main has created the instance.
	 */
	private static App app;

	final KeyGen keyGen = KeyGen.get();
	/**
	 * A daemon timer, so it never keeps the JVM alive after the window closes.
	 */
	final Timer tasks = new Timer( "PDF Label CUT_tasks", true );

	/**
	 * Aplication.
	 */
	private App()
	{
		app = this;
	}
	
	public static App getApp()
	{
		return app;
	}

	/**
	 * App start.
	 *
	 * @throws Exception the exception
	 */
	public void start() throws Exception
	{
		Log.d( "App.start()" );
		SysInfo.get(); // go ahead an init
		String deviceId = getDeviceId();
		AppPref regedit = AppPref.get();
		regedit.deviceId = deviceId;
		// If saving fails, the exception reaches main and the UI is never queued.
		regedit.guardarOrFail();

		keyGen.setKey( deviceId );

		// Window creation is deferred to the Swing event thread.
		EventQueue.invokeLater( this );
	}

	/**
	 * App stop.
	 */
	public void stop()
	{
		Log.d( "App.stop()" );
		tasks.cancel();
	}

	@Override
	public void run()
	{
		if( Log.isDebug() )
		{
			JOptionPane.showMessageDialog( null,
					"Cuando se genera un instalador nuevo hay que desactivar el modo debuger en el archivo de Configuraci\u00f3n",
					"Modo debugger activado",
					JOptionPane.INFORMATION_MESSAGE );
		}

		MainFrame main = new MainFrame();
		

		// The dialog is shown before the main frame becomes visible.
		if( !keyGen.llave_activa() )
			AcercaDeDialog.mostrarAcercaDe();
		
		main.setVisible( true );

		// run immediately, then every 5 minutes
		tasks.schedule( new AdvertisingTask(), 0L, 5 * 60 * 1000L );
	}

	/**
	 * MAIN APP ENTRY.
	 *
	 * @param args the arguments
	 */
	public static void main( final String[] args )
	{
		// use the KCMS color management provider
		System.setProperty( "sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider" );

		// prefer ipv4
		System.setProperty( "java.net.preferIPv4Stack", "true" );

		SwingUtil.init();

		// perform needed initializations
		App app = new App();
		Runtime runtime = Runtime.getRuntime();
		// The hook cancels the timer when the JVM exits.
		runtime.addShutdownHook( new Thread()
		{
			@Override
			public void run()
			{
				app.stop();
			}
		} );
		try
		{
			app.start();
		}
		catch( Exception e )
		{
			SwingUtil.showError( null, e );
		}
	}

	public String getDeviceId() throws Exception
	{
		// the machine serial number is used as device id
		String sn = SysInfo.get().serialnumber;
		// A missing serial number aborts start, and main reports the error.
		if( Strings.isEmpty( sn ) )
		{
			throw new Exception( "Could not find the app code" );
		}
		return sn;
	}
}
