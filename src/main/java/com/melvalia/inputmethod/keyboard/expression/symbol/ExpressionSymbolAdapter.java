/*
 * Binds a list of symbol beans to grid cells for the symbol keyboard. Each cell shows the bean's
 * decoded text and shows an icon only for contact beans. Cell height and text size come from a
 * base size scaled by the keyboard layout, and the text color depends on the current theme. The
 * color is read once at construction and again on every notifyDataSetChanged, so a theme change
 * shows up only after a notify. Scales default to 1.0 until setLayoutParams or setScale is called.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

import java.util.List;

public class ExpressionSymbolAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<ExpressionSymbolBean> symbols;
	private float baseTextSize;
	private int baseSize;
	private float hScale = 1.0f;
	private float vScale = 1.0f;
    private Context context;
    private KeyboardLayoutParams layoutParams;
	private int textColor;

	public ExpressionSymbolAdapter(Context context, List<ExpressionSymbolBean> symbols) {
		this.inflater = LayoutInflater.from(context);
		this.symbols = symbols;
        this.context = context;
        // The cell height before scaling is a layout-scaled width of 150, and the text size is a
        // third of it.
        baseSize = KeyboardLayout.getInstance(context).scaleWidth(150);
		// The division is done on ints before widening to float, so a baseSize of 100 gives a text
		// size of 33.0, not 33.33.
		baseTextSize = baseSize / 3;
		updateTextColor();
	}

	public void setLayoutParams(KeyboardLayoutParams layoutParams) {
		this.layoutParams = layoutParams;
        setScale(layoutParams.vScale, layoutParams.hScale);
    }

	/**
	 * The parameter order is vertical then horizontal, and setLayoutParams passes them in that
	 * order.
	 */
	public void setScale(float vScale, float hScale) {
		this.vScale = vScale;
		this.hScale = hScale;

	}

	@Override
	public void notifyDataSetChanged() {
		// The color is recomputed before super notifies observers, so the views rebound afterwards
		// use the new theme color.
		updateTextColor();
		super.notifyDataSetChanged();
	}

	private void updateTextColor() {
		// Integer.MIN_VALUE from either source makes getView leave the text color from the item
		// layout untouched.
		if(ThemeManager2.getInstance().isThemeTypeTwo()) {
			textColor = ThemeManager.getInstance().getTextColor();
		} else {
			textColor = ThemeColorCache.getInstance().getColor("symbol_text_color");
		}
	}

	/**
	 * 设置要显示的列表
	 */
	public void setSymbols(List<ExpressionSymbolBean> symbols) {
		this.symbols = symbols;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid instead of throwing.
		if(symbols != null) 
			return symbols.size();
		return 0;
	}

	public ExpressionSymbolBean getSymbol(int position) {
		// Both a null list and an out-of-range position return null, and getView then leaves that
		// cell's content as it was.
		if(symbols != null && position >=0 && position < symbols.size())
			return symbols.get(position);
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getSymbol(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow positions rather than symbols when the list
		// is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only freshly inflated cells get the typeface, and recycled cells keep the one set when
		// they were created.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.expression_symbol_item, parent, false);
			holder.textView = (TextView)convertView.findViewById(R.id.symbol_text);
			holder.iconView = (ImageView)convertView.findViewById(R.id.iv_contact_list_icon);

			holder.textView.setTypeface(TypefaceManager.getInstance().getTypeface());
			// The holder is stored under a keyed tag, so the view's plain tag stays free.
			convertView.setTag(R.id.symbols_holder_key, holder);
        }else {
        	holder = (ViewHolder)convertView.getTag(R.id.symbols_holder_key);
        }

        ExpressionSymbolBean symbol = getSymbol(position);
        if(symbol != null) {
			holder.textView.setText(symbol.getText());
			if(textColor != Integer.MIN_VALUE) {
				holder.textView.setTextColor(textColor);
			}
			// The size is in raw pixels, so a base of 50 with hScale 1.2 gives 60px.
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * hScale);

			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// This mutates the layout params object the view already holds, and it truncates, so a
			// base of 150 with vScale 0.9 gives a height of 135.
			params.height = (int)(baseSize * vScale);
			// Visibility is set in both branches because a recycled cell may still show the icon
			// from a contact symbol.
			if ( symbol.isContact ) {
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.GONE);
			}
        }

		return convertView;
	}

	public final class ViewHolder {
		public TextView textView;
		public ImageView iconView;
	}
}
