package com.alletia.vpn.desktop.singleinstance

import co.touchlab.kermit.Logger
import com.alletia.shared.core.util.appDataDir
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Гарантирует, что на компьютере запущен только один экземпляр приложения.
 *
 * Логика:
 * - первый экземпляр держит эксклюзивную блокировку файла [LOCK_FILE_NAME] и поднимает
 *   локальный сокет активации на случайном свободном порту (порт пишется в [PORT_FILE_NAME]);
 * - второй и последующие экземпляры видят, что файл блокировки занят, и
 *   подключаются к сокету активации, отправляя [ACTIVATE_COMMAND];
 * - первый экземпляр по этой команде публикует событие в [activationRequests];
 * - блокировка освобождается автоматически при завершении процесса любым способом
 *   (ОС сама снимает файловую блокировку).
 */
object SingleInstanceGuard {
    private const val LOCK_FILE_NAME = "app.lock"
    private const val PORT_FILE_NAME = "app.port"
    private const val ACTIVATE_COMMAND = "ACTIVATE"
    /**
     * Applies to a second instance reaching the first over loopback, so a dead or stale port fails
     * within 2 s instead of hanging.
     */
    private const val CONNECT_TIMEOUT_MS = 2_000
    private const val READ_TIMEOUT_MS = 2_000

    /**
     * Поток запросов на активацию (поднятие и фокус окна) от других экземпляров.
     *
     * Эмиссии начнутся только после вызова [tryAcquire], который поднимает сокет
     * активации.
     */
    private val _activationRequests = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * replay = 0, so a request emitted while nothing is collecting is lost. With one extra slot
     * and DROP_OLDEST, tryEmit always succeeds and a burst of requests collapses into the latest
     * one.
     */
    val activationRequests: SharedFlow<Unit> = _activationRequests.asSharedFlow()

    private var lockChannel: FileChannel? = null
    private var lock: FileLock? = null
    private var serverSocket: ServerSocket? = null

    /**
     * Пытается захватить блокировку. Возвращает `true`, если текущий экземпляр — первый,
     * и ему следует продолжать нормальный запуск, или `false`, если уже запущен другой.
     *
     * Если не удалось открыть файл блокировки, возвращает `true`.
     */
    fun tryAcquire(): Boolean {
        val dir: File = appDataDir().apply { mkdirs() }

        val channel = try {
            RandomAccessFile(File(dir, LOCK_FILE_NAME), "rw").channel
        } catch (e: IOException) {
            Logger.w(e) { "SingleInstanceGuard: не удалось открыть файл блокировки" }
            // Without a lock file, single-instance checking is skipped and this instance starts
            // normally.
            return true
        }

        // tryLock() бросает OverlappingFileLockException, если блокировка уже удерживается
        // ЭТИМ ЖЕ процессом через другой канал. Обрабатываем как "не удалось захватить".
        val acquired = try {
            // Returns null when another process holds the lock.
            channel.tryLock()
        } catch (e: OverlappingFileLockException) {
            null
        } catch (e: IOException) {
            Logger.w(e) { "SingleInstanceGuard: не удалось захватить блокировку" }
            null
        }
        if (acquired == null) {
            // The losing instance closes its handle, so it keeps nothing on the lock file.
            channel.closeQuietly()
            return false
        }

        lockChannel = channel
        lock = acquired

        // The listener starts only after the lock is held, so only the lock owner writes the port
        // file.
        startActivationListener(dir)

        // Освобождаем блокировку при завершении процесса (кроме SIGKILL).
        Runtime.getRuntime().addShutdownHook(
            Thread(::release, "single-instance-cleanup"),
        )

        return true
    }

    /**
     * Сигнализирует уже запущенному первому экземпляру, что пользователь пытается
     * запустить приложение снова, — чтобы тот поднял свое окно.
     */
    fun signalRunningInstance() {
        val portFile = File(appDataDir(), PORT_FILE_NAME)
        if (!portFile.exists()) {
            Logger.w { "SingleInstanceGuard: порт запущенного экземпляра неизвестен" }
            return
        }
        // An empty, partial or non-numeric port file gives null here, not an exception.
        val port = runCatching { portFile.readText().trim().toInt() }.getOrNull()
        if (port == null) {
            Logger.w { "SingleInstanceGuard: порт запущенного экземпляра неизвестен" }
            return
        }

        try {
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                    CONNECT_TIMEOUT_MS,
                )
                socket.soTimeout = READ_TIMEOUT_MS
                socket.getOutputStream().apply {
                    // The trailing newline is required because the listener reads one line with
                    // readLine.
                    write("$ACTIVATE_COMMAND\n".toByteArray(Charsets.UTF_8))
                    flush()
                }
            }
        } catch (e: IOException) {
            Logger.w(e) {
                "SingleInstanceGuard: не удалось достучаться до запущенного экземпляра"
            }
        }
    }

    private fun startActivationListener(dir: File) {
        val socket = try {
            // Port 0 lets the OS pick a free port. Binding to loopback keeps other hosts from
            // connecting, and the backlog is 1.
            ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        } catch (e: IOException) {
            Logger.w(e) { "SingleInstanceGuard: не удалось поднять сокет активации" }
            return
        }
        serverSocket = socket

        // Блокировка уже принадлежит нам, поэтому файл порта перезаписывается напрямую.
        val portFile = File(dir, PORT_FILE_NAME)
        try {
            // If this write fails, the lock is still held, but other instances cannot signal this
            // one.
            portFile.writeText(socket.localPort.toString())
        } catch (e: IOException) {
            Logger.w(e) { "SingleInstanceGuard: не удалось сохранить порт активации" }
        }

        // A daemon thread, so it never keeps the JVM alive on exit.
        Thread({
            while (!socket.isClosed) {
                try {
                    socket.accept().use { client ->
                        client.soTimeout = READ_TIMEOUT_MS
                        val command = BufferedReader(InputStreamReader(client.getInputStream()))
                            .readLine()
                            ?.trim()
                        // Any other text is ignored.
                        if (command == ACTIVATE_COMMAND) {
                            _activationRequests.tryEmit(Unit)
                        }
                    }
                } catch (e: IOException) {
                    // Закрытие серверного сокета в release() - штатное завершение цикла.
                    if (socket.isClosed) return@Thread
                    Logger.w(e) { "SingleInstanceGuard: ошибка обработки запроса активации" }
                }
            }
        }, "single-instance-listener").apply { isDaemon = true }.start()
    }

    private fun release() {
        // The server socket closes first, so accept() throws and the listener thread exits.
        serverSocket?.closeQuietly()
        serverSocket = null
        // runCatching, because the lock may already be invalid when the hook runs.
        runCatching { lock?.release() }
        lock = null
        lockChannel?.closeQuietly()
        lockChannel = null
        // Файл блокировки не удаляется; удаляется только файл с портом активации.
        File(appDataDir(), PORT_FILE_NAME).delete()
    }

    private fun ServerSocket.closeQuietly() {
        runCatching { close() }
    }

    private fun FileChannel.closeQuietly() {
        runCatching { close() }
    }
}
