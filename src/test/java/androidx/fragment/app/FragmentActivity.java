package androidx.fragment.app;
// TEMP auth helper probe, to be deleted
public class FragmentActivity extends android.app.Activity {
}
