package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stand-in for the PayPal library's payment details: billing is not rebuilt here.
 * It only keeps what the app sets; the checkout intent carries it.
 */
public class k implements Serializable {
	public String currency, recipient, merchant, memo, description;
	public BigDecimal amount;
	public int type;

	public void a(String currency) {
		this.currency = currency;
	}

	public void b(String recipient) {
		this.recipient = recipient;
	}

	public void c(String memo) {
		this.memo = memo;
	}

	public void d(String merchant) {
		this.merchant = merchant;
	}

	public void e(String description) {
		this.description = description;
	}

	public void a(BigDecimal amount) {
		this.amount = amount;
	}

	public void a(int type) {
		this.type = type;
	}
}
