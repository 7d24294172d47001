/*
 * Defines a Binder interface for asking another component to build a sign-in button, returning it
 * wrapped as an IObjectWrapper. Proxy packs the arguments into a Parcel and sends transaction code
 * 1 or 2. Stub reads the same code and calls the matching method. Each Proxy method and its Stub
 * case must write and read the fields in the same order.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.stable.a;
import com.google.android.gms.internal.stable.b;
import com.google.android.gms.internal.stable.c;

public interface ISignInButtonCreator extends IInterface {
  public static abstract class Stub extends b implements ISignInButtonCreator {

    /**
     * Client-side half, used for a binder from another process; the descriptor string must match
     * the one checked in asInterface.
     */
    public static class Proxy extends a implements ISignInButtonCreator {
      Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ISignInButtonCreator");
      }

      @Override
      public IObjectWrapper newSignInButton(IObjectWrapper wrapper, int buttonSize, int colorScheme)
          throws RemoteException {
        Parcel parcel = a();
        c.a(parcel, wrapper);
        // Written after the wrapper, with buttonSize before colorScheme, the order that case 1
        // reads them back.
        parcel.writeInt(buttonSize);
        parcel.writeInt(colorScheme);
        // Code 1 selects case 1 in Stub's dispatch.
        parcel = a(1, parcel);
        wrapper = IObjectWrapper.a.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
      }

      @Override
      public IObjectWrapper newSignInButtonFromConfig(IObjectWrapper wrapper, SignInButtonConfig config)
          throws RemoteException {
        Parcel parcel = a();
        c.a(parcel, wrapper);
        c.a(parcel, config);
        // Code 2 selects case 2 in Stub's dispatch.
        parcel = a(2, parcel);
        wrapper = IObjectWrapper.a.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
      }
    }

    protected Stub() {
      super(null);
    }

    /**
     * A null binder gives null; a same-process implementation is returned directly, otherwise
     * calls go through a new Proxy.
     */
    public static ISignInButtonCreator asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
      return (local instanceof ISignInButtonCreator) ? (ISignInButtonCreator)local : new Proxy(binder);
    }

    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      IObjectWrapper wrapper;
      boolean handled = true;
      switch (code) {
        default:
          // Any code other than 1 or 2 reports false, meaning not handled here.
          return false;
        case 1:
          // Java evaluates arguments left to right, so the first readInt is buttonSize and the
          // second is colorScheme.
          wrapper = newSignInButton(IObjectWrapper.a.a(data.readStrongBinder()), data.readInt(), data.readInt());
          reply.writeNoException();
          c.a(reply, wrapper);
          return true;
        case 2:
          // Breaks out to the code after the switch, which handles the config-based call.
          break;
      } 
      wrapper = newSignInButtonFromConfig(IObjectWrapper.a.a(data.readStrongBinder()), c.a(data, SignInButtonConfig.CREATOR));
      reply.writeNoException();
      c.a(reply, wrapper);
      return handled;
    }
  }

  IObjectWrapper newSignInButton(IObjectWrapper wrapper, int buttonSize, int colorScheme) throws RemoteException;

  IObjectWrapper newSignInButtonFromConfig(IObjectWrapper wrapper, SignInButtonConfig config) throws RemoteException;
}
