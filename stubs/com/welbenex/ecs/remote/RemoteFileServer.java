package com.welbenex.ecs.remote;

import com.welbenex.ecs.exec.lockManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Stand-in for the remote file server that the "remote" file protocol talks to. It serves the
 * files under one directory on the loopback address, one thread a connection, for the commands
 * the protocol sends (1 init, 2 open, 3 close, 4 read, 5 write, 6 backup, 7 length, 8 seek,
 * 9 file pointer, 10 to 14 state queries, 15 to 20 read and write locks). Locks are shared by
 * all connections to a file and answered at once: -1 when another connection holds the range.
 *
 * <pre>java com.welbenex.ecs.remote.RemoteFileServer DIRECTORY [PORT]</pre>
 */
public class RemoteFileServer implements Runnable {

	private static final Hashtable<String, lockManager> lockers = new Hashtable<>();

	private final File root;
	private final ServerSocket listener;

	public RemoteFileServer(File root, int port) throws IOException {
		this.root = root;
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 6584;
		RemoteFileServer server = new RemoteFileServer(new File(args[0]), port);
		System.out.println("Serving " + args[0] + " on " + server.getPort());
		server.run();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** Accepts connections until the server is closed. */
	public void run() {
		try {
			while (true) {
				Socket client = listener.accept();
				Thread thread = new Thread(() -> serve(client), "remote-file " + client.getPort());
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException closed) {
			// close() ends the loop.
		}
	}

	public void close() throws IOException {
		listener.close();
	}

	/** One connection: the state of one remote file. */
	private void serve(Socket client) {
		Connection connection = new Connection();
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				int command;
				try {
					command = in.readUnsignedByte();
				} catch (EOFException end) {
					break;
				}
				connection.execute(command, in, out);
				out.flush();
			}
		} catch (IOException e) {
			// The client went away.
		} finally {
			connection.end();
		}
	}

	private class Connection {
		private File file;
		private boolean lineSequential;
		private RandomAccessFile raf;
		private boolean readable;
		private boolean writable;
		private long recordStart;
		private lockManager locker;

		void execute(int command, DataInputStream in, DataOutputStream out) throws IOException {
			switch (command) {
			case 1:
				lineSequential = in.readBoolean();
				int length = in.readInt();
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < length; i++) {
					name.append(in.readChar());
				}
				file = new File(root, name.toString());
				locker = lockers.computeIfAbsent(file.getCanonicalPath(), key -> new lockManager());
				out.writeBoolean(true);
				break;
			case 2:
				out.writeInt(open(in.readInt()));
				break;
			case 3:
				in.readInt();
				out.writeInt(close());
				break;
			case 4:
				read(in.readInt(), out);
				break;
			case 5:
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				out.writeInt(write(data));
				break;
			case 6:
				out.writeInt(seek(recordStart));
				break;
			case 7:
				out.writeLong(raf == null ? -90 : raf.length());
				break;
			case 8:
				out.writeInt(seek(in.readLong()));
				break;
			case 9:
				out.writeLong(raf == null ? -90 : raf.getFilePointer());
				break;
			case 10:
				out.writeBoolean(false);
				break;
			case 11:
				out.writeBoolean(raf != null && readable);
				break;
			case 12:
				out.writeBoolean(raf != null && writable);
				break;
			case 13:
				out.writeBoolean(true);
				break;
			case 14:
				out.writeBoolean(raf != null);
				break;
			case 15:
				out.writeInt(locker.readLock(in.readLong(), in.readInt(), lockManager.NO_WAIT));
				break;
			case 16:
				locker.readUnlock(in.readLong(), in.readInt());
				break;
			case 17:
				locker.readUnlock(in.readInt());
				break;
			case 18:
				out.writeInt(locker.writeLock(in.readLong(), in.readInt(), lockManager.NO_WAIT));
				break;
			case 19:
				locker.writeUnlock(in.readLong(), in.readInt());
				break;
			case 20:
				locker.writeUnlock(in.readInt());
				break;
			default:
				throw new IOException("unknown command " + command);
			}
		}

		/**
		 * Mode bits 1 input, 2 output, 4 extend, 8 optional: 0 when open, 5 for a missing optional
		 * file (created unless input only), 35 when the file is missing, -41 when already open.
		 */
		int open(int mode) {
			if (raf != null) {
				return -41;
			}
			readable = (mode & 1) != 0;
			writable = (mode & 2) != 0;
			recordStart = 0;
			boolean exists = file.isFile();
			try {
				if (!exists && (mode & 8) != 0 && !writable) {
					return 5;
				}
				if (!exists && (mode & 8) == 0 && (readable || (mode & 4) != 0)) {
					return 35;
				}
				raf = new RandomAccessFile(file, writable ? "rw" : "r");
				if (writable && !readable && (mode & 4) == 0) {
					raf.setLength(0);
				}
				if ((mode & 4) != 0) {
					raf.seek(raf.length());
				}
				return (exists || (mode & 8) == 0) ? 0 : 5;
			} catch (IOException e) {
				return 35;
			}
		}

		int close() {
			locker.unlockThread();
			try {
				if (raf != null) {
					raf.close();
				}
				return 0;
			} catch (IOException e) {
				return -30;
			} finally {
				raf = null;
			}
		}

		/** Replies the result (bytes read, -10 at end, -47 when not open) and the bytes. */
		void read(int length, DataOutputStream out) throws IOException {
			byte[] data = new byte[Math.max(length, 0)];
			int result;
			if (raf == null || !readable) {
				result = -47;
			} else {
				recordStart = raf.getFilePointer();
				result = lineSequential ? readLine(data) : raf.read(data);
				if (result < 0) {
					result = -10;
				}
			}
			out.writeInt(result);
			out.writeInt(Math.max(result, 0));
			out.write(data, 0, Math.max(result, 0));
		}

		/** A line without its CR and LF; past length the rest of the line is dropped. */
		private int readLine(byte[] data) throws IOException {
			int stored = 0;
			int c = raf.read();
			if (c < 0) {
				return -1;
			}
			while (c >= 0 && c != '\n') {
				if (c != '\r' && stored < data.length) {
					data[stored++] = (byte) c;
				}
				c = raf.read();
			}
			return stored;
		}

		int write(byte[] data) {
			if (raf == null || !writable) {
				return -48;
			}
			try {
				raf.write(data);
				return 0;
			} catch (IOException e) {
				return -30;
			}
		}

		int seek(long position) {
			try {
				raf.seek(position);
				return 0;
			} catch (IOException | RuntimeException e) {
				return -23;
			}
		}

		void end() {
			if (locker != null) {
				close();
			}
		}
	}
}
