package models.system;

import com.draradex.core.defines.acts.ActivityAction;

import io.ebean.Model;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import models.users.User;

/**
 * One logged user action. groupId and toid are the ids of the objects groupType and toType name.
 */
@Entity
@Table(name = "activities")
@Getter
@Setter
public class Activity extends Model {

	@Id
	@Column(name = "id")
	private long id;

	@Index
	@Column(name = "acttype")
	private ActivityAction acttype;

	@ManyToOne(optional = false)
	@JoinColumn(name = "userid", referencedColumnName = "userid")
	private User user;

	@Column(name = "grouptype", length = 32)
	private String groupType;

	@Column(name = "groupid")
	private long groupId;

	@Column(name = "totype", length = 32)
	private String toType;

	@Column(name = "toid")
	private long toid;

	@DbJsonB
	@Column(name = "params")
	private List<String> params;

	@WhenCreated
	private Timestamp created;
}
