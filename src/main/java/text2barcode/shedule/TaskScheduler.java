package text2barcode.shedule;

import java.util.Timer;

/**
 * Temporizador (daemon) de las tareas de licencia y publicidad.
 */
public class TaskScheduler {

    static final long LICENSE_PERIOD = 60 * 60 * 1000L;    // 1 hora
    static final long ADVERTISING_PERIOD = 5 * 60 * 1000L; // 5 minutos

    private final Timer timer = new Timer("Text2 Barcode_tasks", true);

    public void start() {
        // Un solo hilo: la licencia se valida antes de la publicidad.
        timer.schedule(new LicenseTask(), 0L, LICENSE_PERIOD);
        timer.schedule(new AdvertisingTask(), 1000L, ADVERTISING_PERIOD);
    }

    public void cancel() {
        timer.cancel();
    }
}
