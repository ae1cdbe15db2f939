/*
 * Starts the download of one pack when invoked. It builds three callbacks that share the same
 * i.d_2 host and popup dialog: ProgressHandler for Float progress, CompletionHandler for the
 * Boolean outcome and FailureHandler for failure. It gives them, with the pack id, to a
 * DownloadPackCoroutine that goes with the model scope to D3.c_2.l.
 */
package app.packs;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import app.selector.fragment.PopupDialogFragment;
import app.selector.model.DownloadPackCoroutine;
import app.selector.model.ModelScopeHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadStarter implements Function1 {
   public final SelectorFragment2 screen;
   public final GetPacksResponse.PackData pack;
   /**
    * The field detail holds the i.d_2 host on whose UI thread each handler posts its work;
    * downloadState holds the popup dialog those handlers receive.
    */
   public final i.d_2 detail;
   public final PopupDialogFragment downloadState;

   public DownloadStarter(SelectorFragment2 screen, GetPacksResponse.PackData pack, i.d_2 detail, PopupDialogFragment downloadState) {
      this.screen = screen;
      this.pack = pack;
      this.detail = detail;
      this.downloadState = downloadState;
   }

   public final Object invoke(Object value) {
      ((Boolean)value).booleanValue();
      SelectorFragment2 fragment = screen;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      GetPacksResponse.PackData packData = pack;
      Intrinsics.checkNotNullParameter(packData, "$pd");
      i.d_2 activity = detail;
      PopupDialogFragment dialog = downloadState;
      String packId = packData.getId();
      ProgressHandler progressHandler = new ProgressHandler(activity, dialog);
      CompletionHandler completionHandler = new CompletionHandler(activity, dialog, fragment);
      FailureHandler failureHandler = new FailureHandler(activity, dialog);
      ModelScopeHolder model = fragment.model;
      model.getClass();
      Intrinsics.checkNotNullParameter(packId, "packId");
      DownloadPackCoroutine coroutine = new DownloadPackCoroutine(packId, progressHandler, completionHandler, failureHandler, null);
      D3.c_2.l(model.scope, null, null, coroutine, 3);
      return Unit.INSTANCE;
   }
}
